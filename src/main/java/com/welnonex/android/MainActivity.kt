/*
 * The app's start: creates the state holder on this activity's lifecycle scope and shows the app
 * in the theme that the state picks. It also asks for the Bluetooth permission that the printer
 * card needs, and lists the paired printers once it is granted.
 */
package com.welnonex.android

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.welnonex.android.ui.WelnonexApp
import com.welnonex.android.ui.WelnonexAppState
import com.welnonex.android.ui.theme.WelnonexTheme

class MainActivity : ComponentActivity() {
    lateinit var state: WelnonexAppState
        private set

    private val btPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) state.refreshPairedPrinters()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = WelnonexAppState(applicationContext, lifecycleScope)
        setContent {
            WelnonexTheme(darkTheme = state.darkTheme) {
                WelnonexApp(state, onRequestBtPermission = ::requestBtPermission)
            }
        }
    }

    private fun requestBtPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btPermission.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
        }
    }
}
