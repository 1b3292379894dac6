/*
 * Image view that starts a Glide load of the UrlPainel QR image URL while it is being constructed.
 */
package com.example.unitv.activities

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.example.unitv.utils.UrlPainel

class QRCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val qrUrl = UrlPainel.getQrUrl()

    /**
     * Must stay below qrUrl, because initializers run in declaration order and an earlier load
     * would run before qrUrl is assigned.
     */
    init {
        loadQRCode()
    }

    private fun loadQRCode() {
        Glide.with(context)
            .load(qrUrl)
            .into(this)
    }
}
