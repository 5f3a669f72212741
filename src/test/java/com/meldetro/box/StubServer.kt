/*
 * Starts stubs/channel_server.py with python3 on port 8080, appending its output to
 * target/stub-server.log. start does nothing while the process is alive, and it returns only once
 * the port accepts a connection. stop ends the process and waits for it to exit.
 */
package com.meldetro.box

import java.io.File
import java.net.Socket

/** Runs the channel server stand-in from stubs/ on the port that BuildConfig.API_BASE_URL names. */
object StubServer {
    private const val PORT = 8080
    private var process: Process? = null

    fun start() {
        if (process?.isAlive == true) return
        process = ProcessBuilder("python3", "stubs/channel_server.py", "--port", "$PORT")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(File("target/stub-server.log")))
            .start()
        // Destroys the process if the JVM exits without stop() having been called.
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        repeat(100) {
            if (runCatching { Socket("localhost", PORT).close() }.isSuccess) return
            Thread.sleep(50)
        }
        error("the stub server did not start")
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }
}
