/*
 * An AppCompatActivity subclass with no members or behaviour of its own.
 */
package com.veltavo.tve.presentation.activities

import androidx.appcompat.app.AppCompatActivity

class LaunchActivity : AppCompatActivity()
