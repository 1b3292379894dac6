package com.example.unitv.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.example.unitv.databinding.FragmentJogosBinding

/**
 * Games page: the address typed in edtUrl opens in the WebView when btnCarregar is pressed.
 */
class JogosFragment : Fragment() {

    private var _binding: FragmentJogosBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentJogosBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.webView.settings.javaScriptEnabled = true
        // The progress bar shows from the start of each page load until it finishes.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                _binding?.progress?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                _binding?.progress?.visibility = View.GONE
            }
        }
        binding.btnCarregar.setOnClickListener { carregarEndereco() }

        voltarOuSair()
    }

    private fun carregarEndereco() {
        val digitado = binding.edtUrl.text.toString().trim()
        if (digitado.isEmpty()) return
        // An address typed without a scheme, like "jogos.com", is opened as http://jogos.com.
        val url = if (digitado.contains("://")) digitado else "http://$digitado"
        binding.webView.loadUrl(url)
    }

    override fun onDestroyView() {
        // Destroying the WebView stops the page, so a game's sound does not go on after leaving.
        binding.webView.destroy()
        super.onDestroyView()
        _binding = null
    }
}
