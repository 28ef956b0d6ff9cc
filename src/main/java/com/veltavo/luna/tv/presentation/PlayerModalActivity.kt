package com.veltavo.luna.tv.presentation

import androidx.appcompat.app.AppCompatActivity

/** The player's screen. */
class PlayerModalActivity : AppCompatActivity()
