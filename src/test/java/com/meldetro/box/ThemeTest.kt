/*
 * Stores a theme_setting, sets the system night qualifier, launches MainActivity and lets 3 s of
 * main-looper time pass. It then samples one pixel near the bottom-left of a screenshot to tell
 * dark from light. The single test gathers all five combinations into one list, so the expected
 * outcomes read side by side.
 */
package com.meldetro.box

import android.content.Context
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeTest {
    /** Whether the dashboard's background, in its bottom-left corner, is dark. */
    private fun startsDark(themeSetting: String?, systemNight: Boolean): Boolean {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the activity sees the value at launch. A null value
        // removes the key, which gives the unset case.
        prefs.edit().putString("theme_setting", themeSetting).commit()
        RuntimeEnvironment.setQualifiers(if (systemNight) "+night" else "+notnight")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            var dark = false
            scenario.onActivity {
                val bitmap = screenshot(it)
                val pixel = bitmap.getPixel(4, bitmap.height - 4)
                // The pixel counts as dark when R+G+B is below 384, an average below 128; for
                // example, (30,30,30) sums to 90.
                dark = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128
            }
            return dark
        }
    }

    @Test
    fun themeFollowsThemeSettingDarkByDefault() {
        assertEquals(
            listOf(true, true, false, true, false),
            listOf(
                startsDark(null, systemNight = false),
                startsDark("dark", systemNight = false),
                startsDark("light", systemNight = true),
                startsDark("system", systemNight = true),
                startsDark("system", systemNight = false)
            )
        )
    }
}
