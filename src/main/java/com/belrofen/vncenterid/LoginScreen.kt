/*
 * Builds the login, registration and forgot-password forms from the shared AppField, Title and
 * AppButton. Each form checks its fields for blanks and sets loading to disable its button. It
 * then calls the backend in a coroutine, shows the reply's message or a fallback, and clears
 * loading. Login also loads and stores the remember-me choice and the saved number and password in
 * the "VNCenterPrefs" preferences. It passes six user strings to onLoginSuccess.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A full-width, single-line, themed field. With password set, the visual transformation masks
 * every character while value keeps the real text.
 */
@Composable
internal fun AppField(value: String, onChange: (String) -> Unit, label: String, theme: AppTheme, password: Boolean = false) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = theme.textColor, unfocusedTextColor = theme.textColor,
            focusedContainerColor = theme.inputColor, unfocusedContainerColor = theme.inputColor,
            focusedBorderColor = theme.accentColor, focusedLabelColor = theme.accentColor, unfocusedLabelColor = theme.textSecondary))

@Composable
private fun Title(text: String, theme: AppTheme) = Text(text, color = theme.textColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)

/**
 * These shared messages keep the three forms' wording the same.
 */
private fun required(lang: String) = tr(lang, "Semua kolom wajib diisi", "All fields are required")
private fun connectionError(lang: String) = tr(lang, "Gagal terhubung ke server", "Could not connect to the server")

@Composable
fun LoginScreen(theme: AppTheme, onNavigateToRegister: () -> Unit, onNavigateToForgotPassword: () -> Unit, onLoginSuccess: (String, String, String, String, String, String) -> Unit) {
    val lang = LocalAppLang.current
    // Uses the same preferences file that MainScreen reads and writes.
    val prefs = LocalContext.current.getSharedPreferences("VNCenterPrefs", Context.MODE_PRIVATE)
    val scope = rememberCoroutineScope()
    // Saved values seed the fields once, and a missing key gives "". After that, remember keeps
    // the user's edits across recompositions.
    var noWa by remember { mutableStateOf(prefs.getString("saved_no_wa", "") ?: "") }
    var password by remember { mutableStateOf(prefs.getString("saved_password", "") ?: "") }
    var rememberMe by remember { mutableStateOf(prefs.getBoolean("remember_me", false)) }
    var message by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }

    FormColumn {
        Title("VNcenterID", theme)
        AppField(noWa, { noWa = it }, tr(lang, "Nomor WA", "WA Number"), theme)
        AppField(password, { password = it }, "Password", theme, password = true)
        // The whole row toggles. The checkbox gets a null handler, so each tap is handled once, by
        // the row.
        Row(Modifier.fillMaxWidth().toggleable(rememberMe, onValueChange = { rememberMe = it }), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(rememberMe, null)
            Text(tr(lang, "Ingat saya", "Remember me"), color = theme.textColor)
        }
        AppButton(tr(lang, "Masuk", "Login"), theme.accentColor, !loading) {
            // isBlank also catches whitespace, so "   " counts as empty and no request is sent.
            if (noWa.isBlank() || password.isBlank()) {
                message = required(lang)
                return@AppButton
            }
            loading = true
            message = ""
            // Retrofit's suspend calls do their network work off the main thread, so launching on
            // Main only means the state updates happen there.
            scope.launch(Dispatchers.Main) {
                try {
                    // A non-2xx reply has a null body, which falls through to the reply message or
                    // "Login failed".
                    val body = ApiClient.instance.login(mapOf("no_wa" to noWa, "password" to password)).body()
                    val user = body?.data
                    // Both conditions are needed: a "success" status without data is treated as a
                    // failed login.
                    if (body?.status == "success" && user != null) {
                        // remember_me is always written. The number and password are stored when
                        // it is checked and removed when it is not, so unchecking clears earlier
                        // saved ones.
                        val edit = prefs.edit().putBoolean("remember_me", rememberMe)
                        if (rememberMe) edit.putString("saved_no_wa", noWa).putString("saved_password", password)
                        else edit.remove("saved_no_wa").remove("saved_password")
                        edit.apply()
                        // Null fields become "", so the callback always gets six strings in the
                        // order id, nama, role, foto, username, saldo.
                        onLoginSuccess(user.id ?: "", user.nama ?: "", user.role ?: "", user.foto ?: "", user.username ?: "", user.saldo ?: "")
                    } else message = body?.message ?: tr(lang, "Login gagal", "Login failed")
                } catch (e: Exception) {
                    message = connectionError(lang)
                }
                // Reached after success, failure and connection error alike, so the button always
                // comes back on.
                loading = false
            }
        }
        if (message.isNotEmpty()) Text(message, color = theme.textColor)
        TextButton(onNavigateToForgotPassword) { Text(tr(lang, "Lupa Password?", "Forgot Password?"), color = theme.accentColor) }
        TextButton(onNavigateToRegister) { Text(tr(lang, "Belum punya akun? Daftar", "No account yet? Register"), color = theme.accentColor) }
    }
}

@Composable
fun RegisterScreen(theme: AppTheme, onRegistrationSuccess: () -> Unit) {
    val lang = LocalAppLang.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var nama by remember { mutableStateOf("") }
    var noWa by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }

    FormColumn {
        Title(tr(lang, "Buat Akun", "Create Account"), theme)
        AppField(nama, { nama = it }, tr(lang, "Nama", "Name"), theme)
        AppField(noWa, { noWa = it }, tr(lang, "Nomor WA", "WA Number"), theme)
        AppField(password, { password = it }, "Password", theme, password = true)
        AppButton(tr(lang, "Daftar", "Register"), theme.accentColor, !loading) {
            if (nama.isBlank() || noWa.isBlank() || password.isBlank()) {
                message = required(lang)
                return@AppButton
            }
            loading = true
            message = ""
            // On success, a toast confirms the account and onRegistrationSuccess moves on.
            // Otherwise the reply's message or a fallback stays under the form.
            scope.launch(Dispatchers.Main) {
                try {
                    val body = ApiClient.instance.register(mapOf("nama" to nama, "no_wa" to noWa, "password" to password)).body()
                    if (body?.status == "success") {
                        Toast.makeText(context, tr(lang, "Pendaftaran berhasil, silakan masuk", "Registered, please log in"), Toast.LENGTH_SHORT).show()
                        onRegistrationSuccess()
                    } else message = body?.message ?: tr(lang, "Pendaftaran gagal", "Registration failed")
                } catch (e: Exception) {
                    message = connectionError(lang)
                }
                loading = false
            }
        }
        if (message.isNotEmpty()) Text(message, color = theme.textColor)
    }
}

/**
 * Unlike login and register, this form does not clear the old message before sending, so it stays
 * until the reply replaces it.
 */
@Composable
fun ForgotPasswordScreen(theme: AppTheme, onBackToLogin: () -> Unit) {
    val lang = LocalAppLang.current
    val scope = rememberCoroutineScope()
    var noWa by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }

    FormColumn {
        Title(tr(lang, "Lupa Password", "Forgot Password"), theme)
        AppField(noWa, { noWa = it }, tr(lang, "Nomor WA", "WA Number"), theme)
        AppButton(tr(lang, "Kirim", "Send"), theme.accentColor, !loading) {
            if (noWa.isBlank()) {
                message = required(lang)
                return@AppButton
            }
            loading = true
            scope.launch(Dispatchers.Main) {
                // Whatever message the backend returns is shown, success or not. A null body shows
                // "Failed" and a thrown error shows the connection message.
                message = try {
                    ApiClient.instance.forgotPassword(mapOf("no_wa" to noWa)).body()?.message ?: tr(lang, "Gagal", "Failed")
                } catch (e: Exception) {
                    connectionError(lang)
                }
                loading = false
            }
        }
        if (message.isNotEmpty()) Text(message, color = theme.textColor)
        TextButton(onBackToLogin) { Text(tr(lang, "Kembali", "Back"), color = theme.accentColor) }
    }
}
