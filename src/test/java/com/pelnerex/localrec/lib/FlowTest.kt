/*
 * Tests ProcessManager walking a process from the localrec-process.json fixture, and TTSBean
 * fetching a process and synthesising its prompts into the TTS folder. The engine reports each
 * step through a ProcessCallback. recorder builds that callback as a dynamic proxy that turns
 * every call except stateChange into a string of the method name and the node/component codes, and
 * keeps the paths passed to broadcastTTS. The first test answers each step with doNextNode until
 * the recorder sees finish. It then compares the whole step list and each node's status.
 * ProcessManager is shared, so every test sets its process and callback before starting.
 */
package com.pelnerex.localrec.lib

import android.app.Activity
import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.pelnerex.ai.commonlib.await
import com.pelnerex.ai.commonlib.net.Md5Utils
import com.pelnerex.ai.commonlib.utils.MsFileUtils
import com.pelnerex.localrec.lib.model.Node
import com.pelnerex.localrec.lib.model.ProcessCallback
import com.pelnerex.localrec.lib.model.ProcessManager
import com.pelnerex.localrec.lib.model.ProcessNodeV3
import com.pelnerex.localrec.lib.model.TTSBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** The flow engine over the process that the stand-in platform ships, and its TTS pre-synthesis. */
@RunWith(RobolectricTestRunner::class)
class FlowTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0, tmp.newFolder("server"))
        // configure, defined in RoomClientTest.kt, points the SDK and the room service at this
        // server.
        configure(app, server)
    }

    @After
    fun tearDown() = server.close()

    /** Each step the engine hands on, as "call node/component" (stateChange left out). */
    private fun recorder(steps: MutableList<String>, ttsPaths: MutableList<String>) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ProcessCallback::class.java)) { _, method, args ->
            val node = args?.lastOrNull() as? Node
            // The node is the call's last argument, and the component is its first Node.Component
            // argument. Either may be absent, so both lookups are nullable.
            val component = args?.firstOrNull { it is Node.Component } as? Node.Component
            // broadcastTTS takes the audio path as its first argument. The path is kept here and
            // the call is still recorded as a step.
            if (method.name == "broadcastTTS") ttsPaths += args!![0] as String
            if (method.name != "stateChange") {
                // For example, showASRService with component 102 on node N1 records
                // "showASRService N1/102". A node without a component gives "finishNode N0", and a
                // call with neither gives just "finish".
                steps += listOfNotNull(method.name, node?.ncode?.let { it + (component?.let { c -> "/" + c.bsAbilityDiscourseBid } ?: "") }).joinToString(" ")
            }
            // The proxy returns null for every method, which fits only methods that return void or
            // an object type.
            null
        } as ProcessCallback

    @Test
    fun walksAProcessOfSeveralNodeTypesReportingEachStep() {
        val data = JsonParser.parseString(File("stubs/server/stubs/localrec-process.json").readText()).asJsonObject
        // The process object is wrapped as the data field of a new JSON object, so that Gson maps
        // it onto ProcessNodeV3.
        val process = Gson().fromJson("{\"data\":${data["products"].asJsonObject["HBXT001"].asJsonObject["process"]}}", ProcessNodeV3::class.java)
        val steps = CopyOnWriteArrayList<String>()
        val tts = CopyOnWriteArrayList<String>()
        val engine = ProcessManager.getInstance()
        engine.setProcessNode(process)
        engine.setProcessCallback(recorder(steps, tts))

        engine.startProcess()
        // steps.last() throws if startProcess reported nothing. The loop ends only once finish is
        // the last step recorded.
        while (steps.last() != "finish") {
            // the face comparison fails, all else succeeds
            engine.doNextNode(!steps.last().startsWith("contrastFace"))
        }

        assertEquals(listOf(
            "broadcastTTS N1/101", "showASRService N1/102", "finishNode N1/102",
            "contrastFace N2/103", "finishNode N2/103",
            "showContract N3/104", "signName N3/105", "finishNode N3/105",
            "showQuestion N4/106", "finishNode N4/106",
            "broadcastTTS N5/107", "finishNode N5/107", "finish"), steps)
        assertEquals(File(MsFileUtils.getTtsFolder(), "tts-HBXT001_1_N1-101.wav").path, tts[0])
        // 2 succeeded, 3 failed
        assertEquals(listOf(2, 3, 2, 2, 2), engine.nodes.map { it.status })
    }

    @Test
    fun aNodeWithoutComponentsClosesAsDoneAndTheProcessGoesOn() {
        val data = JsonParser.parseString(File("stubs/server/stubs/localrec-process.json").readText()).asJsonObject
        val json = data["products"].asJsonObject["HBXT001"].asJsonObject["process"].asJsonObject
        val nodes = json["node"].asJsonArray
        // A copy of the first node is renamed N0 and given an empty component array. Placed before
        // the second node, it forms a two-node process.
        val empty = nodes[0].deepCopy().asJsonObject.apply { addProperty("ncode", "N0"); add("component", JsonArray()) }
        json.add("node", JsonArray().apply { add(empty); add(nodes[1]) })
        val steps = CopyOnWriteArrayList<String>()
        val engine = ProcessManager.getInstance()
        engine.setProcessNode(Gson().fromJson("{\"data\":$json}", ProcessNodeV3::class.java))
        engine.setProcessCallback(recorder(steps, CopyOnWriteArrayList()))

        engine.startProcess()
        // One doNextNode after the start is enough: N0 closes by itself, and the next node's first
        // component then runs.
        engine.doNextNode(true)
        assertEquals(listOf("finishNode N0", "contrastFace N2/103"), steps.take(2))
    }

    @Test
    fun fetchesAProcessAndPreSynthesisesItsTextsIntoTheTtsFolder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = CopyOnWriteArrayList<String>()
        val bean = TTSBean(activity)
        bean.setOnProcessListener(object : TTSBean.OnProcessListener {
            override fun onProgress(current: Int, total: Int) {}
            override fun onProcessSuccess() { events += "process" }
            override fun onProcessFail(message: String) { events += "fail $message" }
            override fun onDownTTSSuccess() { events += "tts" }
            override fun onDownTTSFail() { events += "tts fail" }
        })

        // Fetches the process for product HBXT002. The listener hears process once the fetch is
        // done, then tts or tts fail when synthesis ends.
        bean.startProcess("HBXT002", "", "1", "ORDER-1", HashMap(), ArrayList(), "S1")
        // The poll ends when the last event is anything but process, which covers both TTS
        // outcomes and a failed fetch.
        await("the TTS files", 30) { events.isNotEmpty() && events.last() != "process" }

        assertEquals(listOf("process", "tts"), events)

        // a prompt of spaces and a line break is skipped, and the next download still ends
        events.clear()
        // Two more prompts are queued for the next download through the error lists. Their file
        // names are added at the same indices, and the first prompt holds only whitespace.
        bean.fileContentsError += listOf(" \n", "请您确认。")
        bean.fileNamesError += listOf("blank.wav", "confirm.wav")
        bean.reDownFile()
        await("the second TTS files", 30) { events.isNotEmpty() && events.last() != "process" }
        assertEquals(listOf("process", "tts"), events)
        val folder = File(MsFileUtils.getTtsFolder())
        // File-backed prompts are expected under their given names, and the two other prompts
        // under the MD5 of their text.
        val expected = listOf("tts-HBXT002_21_N1-201.wav", "local_tts_001.wav", "local_tts_004.wav",
            Md5Utils.md5("没有听清，请回答知晓或者不知晓。"), Md5Utils.md5("请您清楚地回答知晓。"))
        val names = folder.list()!!.toList()
        // the product's own process: its one TTS node (prompts of processes fetched before stay in PromptConfig)
        assertEquals(listOf("tts-HBXT002_21_N1-201.wav"), names.filter { it.startsWith("tts-") })
        assertTrue(names.containsAll(expected))
        for (name in expected) {
            // A WAV file starts with RIFF at byte 0 and WAVE at byte 8, with the chunk size in
            // between, so 12 bytes cover both marks.
            val head = File(folder, name).readBytes().copyOf(12)
            assertEquals(name, "RIFF", String(head, 0, 4))
            assertEquals(name, "WAVE", String(head, 8, 4))
        }
        assertEquals(16000, TTSBean.sCurrentTTSSample)
        // the engine got the same process: its TTS path is the synthesised file
        assertEquals("HBXT002", ProcessManager.getInstance().process.pcode)
    }
}
