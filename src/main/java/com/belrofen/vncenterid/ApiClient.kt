/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions and builds one shared
 * implementation of them. Each call returns a Response wrapper, so callers read body(), which is
 * null for non-2xx replies, while network failures throw and are caught by the screens. Gson turns
 * the JSON replies into the data classes of this package. The base URL comes from a system
 * property, read once when the instance is first used.
 */
package com.belrofen.vncenterid

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("login") suspend fun login(@Body body: Map<String, String>): Response<LoginResponse>
    @POST("register") suspend fun register(@Body body: Map<String, String>): Response<BaseResponse>
    @POST("forgot-password") suspend fun forgotPassword(@Body body: Map<String, String>): Response<BaseResponse>
    @GET("user") suspend fun getUser(@Query("user_id") userId: String): Response<LoginResponse>
    @POST("profile") suspend fun updateProfile(@Body body: Map<String, String>): Response<BaseResponse>
    @GET("info") suspend fun getInfo(): Response<ParsedTelegramAndApk>
    @GET("layanan") suspend fun getLayanan(@Query("server") server: Int): Response<LayananResponse>
    @GET("negara") suspend fun getNegara(@Query("server") server: Int): Response<NegaraResponse>
    @GET("harga") suspend fun cekHarga(@Query("server") server: Int, @Query("layanan") layanan: String, @Query("negara") negara: String): Response<HargaResponse>
    @POST("order") suspend fun orderOtp(@Body req: OrderRequest): Response<OrderResponse>
    @POST("order/check") suspend fun checkOrder(@Body req: CheckOrderRequest): Response<CheckOrderResponse>
    @POST("order/cancel") suspend fun cancelOrder(@Body req: CancelOrderRequest): Response<BaseResponse>
    @GET("order/riwayat") suspend fun getRiwayat(@Query("user_id") userId: String): Response<RiwayatResponse>
    @POST("topup") suspend fun createTopup(@Body req: TopupRequest): Response<TopupResponse>
    @POST("topup/check") suspend fun checkTopup(@Body req: CheckTopupRequest): Response<CheckTopupResponse>
    @GET("topup/riwayat") suspend fun getRiwayatTopup(@Query("user_id") userId: String): Response<LaporanTopupResponse>
    @POST("wa/request") suspend fun requestWaCode(@Body body: Map<String, String>): Response<RequestWaResponse>
    @GET("wa/check") suspend fun checkWa(@Query("code") code: String): Response<CheckWaResponse>
    @GET("admin/dashboard") suspend fun getDashboard(): Response<DashboardResponse>
    @GET("admin/pembeli") suspend fun getPembeli(): Response<PembeliListResponse>
}

// Alamat backend: setelan sistem "vncenter.api".
object ApiClient {
    /**
     * Built on first access and then reused. The system property is read only then, so changing it
     * later has no effect on this instance.
     */
    val instance: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("vncenter.api") ?: "http://localhost:8080/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * The property instance already compiles to a JVM getter named getInstance, so this function
     * needs a different JVM name to avoid a clash. Kotlin callers still write getInstance(), and
     * it returns the same lazy instance.
     */
    @JvmName("getService") fun getInstance(): ApiService = instance
}
