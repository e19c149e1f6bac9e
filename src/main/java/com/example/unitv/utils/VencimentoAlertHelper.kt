package com.example.unitv.utils

import com.google.gson.annotations.SerializedName

/**
 * Field names match the JSON keys. The two messages may be null, so callers must handle a missing
 * text.
 */
private data class AlertaStatusResponse(
    @SerializedName("alerta_vencimento_ativo")
    val alerta_vencimento_ativo: Boolean,
    @SerializedName("mensagem_vencimento_hoje")
    val mensagem_vencimento_hoje: String?,
    @SerializedName("mensagem_vencimento_dias")
    val mensagem_vencimento_dias: String?
)
