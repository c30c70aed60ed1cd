package com.elrenix.mobile.updates

import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import kotlin.random.Random

/**
 * The update-file stand-in (stubs/updates.py) for the update tests: started once per test JVM on a
 * free port over a folder with one 2 MiB update file (big enough for the segmented download), its
 * ranged answers held back a little so progress shows, its request log kept so a test can count the ranged answers; [trust] makes the JVM's default trust,
 * which the app's OkHttp client uses, accept its self-signed certificate.
 */
object UpdateStandIn {
    const val FILE = "showbox-2.23.0.apk"
    val body: ByteArray = Random(23).nextBytes(2 * 1024 * 1024)
    val sha256: String = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
    private val log = mutableListOf<String>()
    private val started: Pair<String, String> by lazy { start() }

    val url get() = "${started.first}/updates/$FILE"

    /** How many answers of the stand-in so far carried one byte range (206). */
    val rangedAnswers get() = synchronized(log) { log.count { it.contains("\" 206 ") } }

    fun trust() {
        val cert = File(started.second).inputStream().use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
        val store = File("target/update-standin-trust.p12")
        val keys = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("updates", cert) }
        store.outputStream().use { keys.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", store.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    fun untrust() {
        for (key in listOf("trustStore", "trustStorePassword", "trustStoreType")) System.clearProperty("javax.net.ssl.$key")
    }

    private fun start(): Pair<String, String> {
        val folder = File("target/update-standin-files").apply { mkdirs() }
        File(folder, FILE).writeBytes(body)
        // Each ranged answer is held back by 0.2 s plus 0.6 s times its start's share of the file,
        // so the segments finish one after another and the download's progress shows between.
        val script = "import sys, time; sys.path.insert(0, 'stubs'); import updates\n" +
            "send = updates.Updates.send\n" +
            "def held(self, status, data, kind, headers=()):\n" +
            "    for key, value in headers:\n" +
            "        if key == 'Content-Range': first, size = value[6:].split('-')[0], value.split('/')[1]; time.sleep(0.2 + 0.6 * int(first) / int(size))\n" +
            "    send(self, status, data, kind, headers)\n" +
            "updates.Updates.send = held\n" +
            "s = updates.start(0, sys.argv[1]); print(s.url); print(s.cert, flush=True)\ntime.sleep(1e9)"
        val builder = ProcessBuilder("python3", "-c", script, folder.absolutePath).redirectErrorStream(true)
        builder.environment()["STUB_LOG"] = "1"
        val process = builder.directory(File(System.getProperty("user.dir"))).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val lines = process.inputStream.bufferedReader()
        val url = lines.readLine() ?: error("stubs/updates.py did not start")
        val cert = lines.readLine() ?: error("stubs/updates.py gave no certificate")
        Thread { lines.forEachLine { synchronized(log) { log += it } } }.apply { isDaemon = true }.start()
        return url to cert
    }
}
