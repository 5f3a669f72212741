/*
 * Two Material 3 colour schemes that share the brand red primary, white text on it and a darker
 * red secondary; MyApplicationTheme picks one by darkTheme and wraps the content in it.
 */
package com.meldetro.box.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The tests' red-pixel check counts this colour: its red of 205 is above 150 and its green of 21
 * is below 90.
 */
val BrandRed = Color(0xFFCD1515)

/** The colour of a favorite's heart. */
val RoseActive = Color(0xFFFF4F7B)

private val DarkColorScheme = darkColorScheme(
    primary = BrandRed,
    onPrimary = Color.White,
    secondary = Color(0xFFAA1111),
    background = Color(0xFF101010),
    onBackground = Color.White,
    surface = Color(0xFF1C1C1C),
    onSurface = Color.White
)

private val LightColorScheme = lightColorScheme(
    primary = BrandRed,
    onPrimary = Color.White,
    secondary = Color(0xFFAA1111),
    background = Color(0xFFF7F2F2),
    onBackground = Color(0xFF1C1B1B),
    surface = Color.White,
    onSurface = Color(0xFF1C1B1B)
)

@Composable
fun MyApplicationTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme, content = content)
}
