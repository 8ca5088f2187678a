/*
 * Runs UpDataServiceNew under Robolectric against a StubServer, with the ability API's base URL
 * pointed at the server's ability/ path. Each test writes a recording folder holding a video and
 * an audio file and queues it through startActionUpdata. It then builds and starts the service
 * from the intent that call recorded. The first test waits for the folder to vanish and the stored
 * queue to read "[]", then checks what the server saved. The second gives no id number and checks
 * that nothing was uploaded and the recording stays queued.
 */
package com.pelnerex.localrec.lib

import android.app.Application
import com.pelnerex.ai.commonlib.await
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import com.pelnerex.ai.commonlib.utils.MsSpUtils
import com.pelnerex.localrec.lib.entity.UpFileEntity
import com.pelnerex.localrec.lib.net.AbilityPlatformApiManager
import com.pelnerex.localrec.lib.service.UpDataServiceNew
import com.pelnerex.localrec.lib.service.UploadAVS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File
import kotlin.random.Random

/** The background upload service over the stand-in upload platform and SDK platform. */
@RunWith(RobolectricTestRunner::class)
class UploadServiceTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0, tmp.newFolder("server"))
        configure(app, server)
        AbilityPlatformApiManager.BASE_URl = server.baseUrl() + "ability/"
        // the service's uploader lives as long as the process: each test starts with a new one
        UploadAVS::class.java.getDeclaredField("mUploadAVS").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() = server.close()

    /** A finished recording of serial under the SDK's folder: 4 MiB and a bit of video, some audio. */
    private fun recording(serial: String, idcard: String?): UpFileEntity {
        val dir = File(MsFileUtils.getRootFolder(), "current_$serial").apply { mkdirs() }
        // 4 MiB plus 1000 bytes, so a 4 MiB chunk limit splits it into exactly two pieces: 4194304
        // and 1000 bytes. Fixed seeds give the same bytes on every run.
        val video = File(dir, "video.mp4").apply { writeBytes(Random(1).nextBytes(4 * 1024 * 1024 + 1000)) }
        val audio = File(dir, "audio.pcm").apply { writeBytes(Random(2).nextBytes(16000)) }
        return UpFileEntity().apply {
            setmSerialNumber(serial)
            dirPath = dir.path
            videoPath = video.path
            audioPath = audio.path
            // Only the path is set; no screen file is written into the folder.
            screenPath = File(dir, "screen.mp4").path
            idcardNumber = idcard
            customerId = "C1"
        }
    }

    private fun runService(entity: UpFileEntity) {
        UpDataServiceNew.startActionUpdata(app, arrayListOf(entity))
        // startActionUpdata only records the intent under Robolectric. The shadow hands that
        // intent back so the service can be built and its command run directly.
        val intent = shadowOf(app).nextStartedService
        // Flags 0 and start id 1.
        Robolectric.buildService(UpDataServiceNew::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun sendsARecordingInChunksAndDeletesItWhenDone() {
        val entity = recording("SN-1", "110101199001011234")
        val video = File(entity.videoPath).readBytes()
        runService(entity)

        // the folder is deleted just before the queue is saved empty
        await("upload, quality and synthesis", 60) { !File(entity.dirPath).exists() && MsSpUtils.get(app, "upload_data_key") == "[]" }

        // The !! fails the test with a null pointer if the server never created ability/files.
        val stored = File(server.dir, "ability/files").listFiles()!!
        assertTrue(stored.single { it.name.endsWith("-video.mp4") }.readBytes().contentEquals(video))
        assertTrue(stored.any { it.name.endsWith("-audio.wav") })
        // the video went in two pieces of at most 4 MiB
        val videoTask = stored.single { it.name.endsWith("-video.mp4") }.name.substringBefore("-")
        assertEquals(listOf("1", "2"), File(server.dir, "ability/$videoTask").list()!!.sorted())
        assertTrue(File(server.dir, "ability/synthesis.txt").readText().contains("SN-1"))
    }

    @Test
    fun keepsTheRecordingQueuedWhenThePlatformRefuses() {
        // without the customer's id number the platform gives no token
        val entity = recording("SN-2", null)
        runService(entity)

        // The condition only turns true after three seconds, so this await works as a fixed wait.
        // The label names the three token requests expected in that time.
        val end = System.currentTimeMillis() + 3000
        await("three token requests") { System.currentTimeMillis() > end }

        assertTrue(MsSpUtils.get(app, "upload_data_key").contains("SN-2"))
        assertTrue(File(entity.videoPath).exists())
        // ability/files was never created, so no file reached the server.
        assertFalse(File(server.dir, "ability/files").exists())
    }
}
