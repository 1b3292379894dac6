/*
 * Hosts SeriesDetalheFragment and forwards the Series from the launching intent's "serie" extra
 * into the fragment's arguments under the same key.
 */
package com.example.unitv.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.R
import com.example.unitv.fragments.SeriesDetalheFragment
import com.example.unitv.models.Series

class SeriesDetalheActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detalhe)
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment and replacing it would discard that state.
        if (savedInstanceState == null) {
            // A missing or non-Series extra becomes null and is still forwarded.
            val serie = intent.getSerializableExtra("serie") as? Series
            val fragment = SeriesDetalheFragment().apply {
                arguments = Bundle().apply { putSerializable("serie", serie) }
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_series, fragment)
                .commit()
        }
    }
}
