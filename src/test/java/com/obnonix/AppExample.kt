package com.obnonix

import com.facebook.react.bridge.ReadableMap

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app as its users run it, under Robolectric: Android launches MainActivity, then JavaScript takes
 * "SeamlessLoop" from the running app, listens to "onPlayerStateChanged", plays a short tone on a loop
 * and pauses. Run it with `mvn -B -q test -Dtest=AppExample`.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
  @Test
  fun run() {
    val host = JsHost()
    val seamlessLoop = host.seamlessLoop
    host.reactContext.addJSEventListener("onPlayerStateChanged") {
      println("event onPlayerStateChanged: ${(it as ReadableMap).toHashMap()}")
    }
    seamlessLoop.addListener("onPlayerStateChanged")

    println("play: ${host.call { seamlessLoop.play(host.playOptions(), it) }.single()}")
    host.idleUntil { host.player.isPlaying }
    println("getPlayerState: ${host.playerState()}")
    println("pause: ${host.call(seamlessLoop::pause).single()}")
    println("getPlayerState: ${host.playerState()}")
    host.close()
  }
}
