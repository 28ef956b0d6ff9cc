package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Opens the app for a recommendation's link: the splash takes the link and routes it. */
class AppLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, SplashActivity::class.java).setData(intent?.data))
        finish()
    }
}
