/*
 * Starts the servers of stubs/run.py once, on the first use of any URL, and hands out their base
 * URLs by name. The script's merged output is read line by line: a name followed by a URL is kept,
 * "ready" ends the wait, and output that ends before it fails with what was found so far.
 */
package com.elrenix.mobile.testing

import java.io.File

/**
 * The stand-in servers of stubs/ for the tests: started once per test JVM on free ports by
 * `python3 stubs/run.py`, stopped when the JVM exits.
 */
object StandIns {
    private val urls: Map<String, String> by lazy { start() }

    val portal get() = urls.getValue("portal")
    val billing get() = urls.getValue("billing")
    val fixedHosts get() = urls.getValue("fixedhosts")

    private fun start(): Map<String, String> {
        val builder = ProcessBuilder("python3", "stubs/run.py").redirectErrorStream(true)
        for (name in listOf("PORTAL", "BILLING", "WEATHER", "GEOCODING", "IPLOCATION", "FIXEDHOSTS", "UPDATES")) {
            builder.environment()["STUB_${name}_PORT"] = "0"
        }
        val process = builder.directory(File(System.getProperty("user.dir"))).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val found = HashMap<String, String>()
        val lines = process.inputStream.bufferedReader()
        while (true) {
            val line = lines.readLine() ?: error("stubs/run.py stopped before it was ready: $found")
            if (line == "ready") break
            val parts = line.split(" ")
            if (parts.size == 2 && parts[1].contains("://")) found[parts[0]] = parts[1]
        }
        // Keeps reading the process's output after "ready" so its pipe does not fill while the
        // tests run.
        Thread { lines.forEachLine { } }.apply { isDaemon = true }.start()
        return found
    }
}
