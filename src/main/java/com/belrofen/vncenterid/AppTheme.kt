/*
 * Provides the app-wide language value, the two-language text picker and the fixed colour themes.
 * Screens read LocalAppLang once and pass it to tr for every visible string. MainScreen lists
 * getAllThemes by index to offer theme choices.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Bahasa aplikasi ("id" atau "en") yang disediakan MainActivity.
val LocalAppLang = staticCompositionLocalOf { "id" }

/**
 * English is chosen only for exactly "en". tr("en", "Batal", "Cancel") gives "Cancel", while "EN",
 * "id" or "" all give the Indonesian text.
 */
fun tr(lang: String, id: String, en: String): String = if (lang == "en") en else id

/**
 * accentGradient holds two colours in each preset.
 */
data class AppTheme(
    val bgColors1: Color,
    val bgColors2: Color,
    val textColor: Color,
    val textSecondary: Color,
    val inputColor: Color,
    val accentColor: Color,
    val accentGradient: List<Color>
)

// Indeks 0..2 terang, selebihnya gelap.
fun getAllThemes(): List<AppTheme> = listOf(
    AppTheme(Color(0xFFF2F7FF), Color(0xFFDDEBFF), Color(0xFF0D1B2A), Color(0xFF5A6B7D), Color.White, Color(0xFF087FF5), listOf(Color(0xFF075FE8), Color(0xFF12B8FF))),
    AppTheme(Color(0xFFF1FBF4), Color(0xFFD9F5E1), Color(0xFF0F2418), Color(0xFF55705E), Color.White, Color(0xFF1E9E4A), listOf(Color(0xFF178A3E), Color(0xFF3CC46B))),
    AppTheme(Color(0xFFF7F2FF), Color(0xFFE8DCFF), Color(0xFF1E1030), Color(0xFF6A5A80), Color.White, Color(0xFF7A3FE0), listOf(Color(0xFF5E2BC4), Color(0xFFA06CFF))),
    AppTheme(Color(0xFF0E1621), Color(0xFF1B2735), Color(0xFFF1F5F9), Color(0xFFA0AEC0), Color(0xFF243244), Color(0xFF4FA8FF), listOf(Color(0xFF1F4E8C), Color(0xFF2F80ED)))
)
