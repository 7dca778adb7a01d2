/*
 * Stand-in for the system's service handling, which Robolectric only records: startService
 * creates the service once and hands it each start intent, stopService destroys it, and bindService
 * (ContextImpl) and BroadcastReceiver.peekService answer with the service's binder while it runs
 * and not at all while it doesn't, as Android does for a bind with flag 0. Registered as shadows in
 * robolectric.properties; StubDevice.install clears the running services.
 */
package com.tortetia.portfolioprogect.musicbox.stubs

import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBroadcastReceiver
import org.robolectric.shadows.ShadowContextImpl

@Implements(className = ShadowContextImpl.CLASS_NAME)
class StubContextImpl : ShadowContextImpl() {

    @Implementation
    override fun startService(service: Intent): ComponentName? {
        val name = service.component ?: return null
        @Suppress("UNCHECKED_CAST")
        val controller = running.getOrPut(name.className) {
            Robolectric.buildService(Class.forName(name.className) as Class<Service>, service).create()
        }
        controller.withIntent(service).startCommand(0, ++startId)
        return name
    }

    @Implementation
    override fun stopService(service: Intent): Boolean {
        val controller = running.remove(service.component?.className) ?: return false
        controller.destroy()
        return true
    }

    @Implementation
    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        val binder = binder(service) ?: return false
        Handler(Looper.getMainLooper()).post { conn.onServiceConnected(service.component, binder) }
        return true
    }

    @Implementation
    override fun unbindService(conn: ServiceConnection) {
    }

    companion object {
        val running = HashMap<String, ServiceController<out Service>>()
        private var startId = 0

        fun binder(service: Intent): IBinder? = running[service.component?.className]?.get()?.onBind(service)
    }
}

@Implements(BroadcastReceiver::class)
class StubBroadcastReceiver : ShadowBroadcastReceiver() {

    @Implementation
    fun peekService(myContext: Context, service: Intent): IBinder? = StubContextImpl.binder(service)
}
