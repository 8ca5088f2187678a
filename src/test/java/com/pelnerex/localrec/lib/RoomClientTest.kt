/*
 * Tests ChatManagerSDK's room client and RemoteApiManager's REST calls against a StubServer that
 * also serves the room service under santi/. It also defines configure, which FlowTest uses too. A
 * client logs in with initAVDEngine and enters a room. A second user built by seat joins the same
 * room to send and hear messages. tearDown hangs up and releases the shared ChatManagerSDK
 * instance before closing the server, so no login or room carries into the next test. REST calls
 * answer on a callback: call() clears the answer, makes the call and polls until the callback sets
 * it.
 */
package com.pelnerex.localrec.lib

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import cn.tee3.avd.Device
import cn.tee3.avd.MUserManager
import cn.tee3.avd.Room
import cn.tee3.avd.RoomInfo
import cn.tee3.avd.User
import cn.tee3.manager.view.T3VideoView
import com.pelnerex.ai.commonlib.await
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig
import com.pelnerex.ai.commonlib.configureSdk
import com.pelnerex.ai.commonlib.net.OkHttpUtils
import com.pelnerex.ai.commonlib.utils.Base64Utils
import com.pelnerex.ai.commonlib.utils.PcmToWavUtil
import com.pelnerex.localrec.lib.callback.IChatMessageCallback
import com.pelnerex.localrec.lib.callback.ILoginCallBack
import com.pelnerex.localrec.lib.callback.IMediaDataCallback
import com.pelnerex.localrec.lib.callback.RoomCallback
import com.pelnerex.localrec.lib.entity.ChatResult
import com.pelnerex.localrec.lib.entity.TtsRequestEntity
import com.pelnerex.localrec.lib.model.MsxfUserCallModel
import com.pelnerex.localrec.lib.net.RemoteApiManager
import org.json.JSONObject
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
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** The SDK configured against the stand-in server (its platform and its room server). */
internal fun configure(app: Application, server: StubServer) {
    configureSdk(app, server)
    // The room service base is the server URL plus santi/. The token tests pass the same access
    // and secret keys again.
    DoubleRecordConfig.setRemoteInfo(app, server.baseUrl() + "santi/", "room-access-key", "room-secret-key")
}

/** The room client over the AVD SDK, and the room server's REST calls. */
@RunWith(RobolectricTestRunner::class)
class RoomClientTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0, tmp.newFolder("server"))
        configure(app, server)
    }

    @After
    fun tearDown() {
        ChatManagerSDK.getInstance().hungupAndFinish()
        ChatManagerSDK.getInstance().release()
        server.close()
    }

    /**
     * Records the room events the tests check in seen, in the order they arrive, and keeps the
     * user list from entering. Every other event is ignored.
     */
    private class Events : RoomCallback {
        val seen = CopyOnWriteArrayList<String>()
        var users: List<User> = emptyList()
        override fun ChatLinkCloseListening() {}
        override fun micropOpened() {}
        override fun micropClosed() {}
        override fun videoFinish() { seen += "videoFinish" }
        override fun sendChatMsgUI(userId: String, message: String) {}
        override fun setLandscape() {}
        override fun setPortrait() {}
        override fun showSignatureDialog() {}
        override fun onSignatureDone(bitmap: Bitmap) {}
        override fun onSuccessEnter(userInfo: List<User>) { users = userInfo; seen += "enter" }
        override fun onUserJoin(user: User) { seen += "join ${user.userId}" }
        override fun onUserLeave(user: User) { seen += "leave ${user.userId}" }
        override fun onStreamSwitch(streamType: Int) {}
        override fun onMicrophoneStatusNotify(eStatus: Device.DeviceStatus, supportType: String) {}
        override fun sendRoomMsg(data: String, attr: String, type: Int, all: Boolean, receiver: String) {}
        override fun onNetworkEvent() { seen += "network" }
    }

    /** A second user in the same room: the seat, as the stand-in SDK lets another client join. */
    private fun seat(roomId: String, heard: MutableList<String>): Room {
        // The seat joins the given room as the user seat-1.
        val room = Room(roomId, User("seat-1", "坐席", "seat"))
        room.setListener(object : Room.Listener {
            override fun onConnectionStatus(status: Room.ConnectionStatus) {}
            override fun onLeaveIndication(reason: Int, fromId: String) {}
            override fun onPrivateData(data: ByteArray, len: Int, fromId: String) {
                // Private data comes as Base64 text. It is decoded and recorded with the sender's
                // id in front, as "client-1: " followed by the text.
                heard += "$fromId: " + String(Base64Utils.decode(String(data, 0, len)))
            }
            override fun onPublicData(data: ByteArray, len: Int, fromId: String) {}
            override fun onAppDataNotify(key: String, value: String) {}
            override fun onJoinResult(result: Int) {}
            override fun onOutgoingInviteStatusNotify(type: Int, roomId: String, address: String, status: Int, msg: String) {}
            override fun onRoomStatusNotify(status: RoomInfo.RoomStatus) {}
        })
        room.join(object : MUserManager.Listener {
            override fun onUserStatusNotify(status: Int, fromId: String) {}
            override fun onUserDataNotify(key: String, value: String) {}
            override fun onUserJoinNotify(user: User) { heard += "joined ${user.userId}" }
            override fun onUserLeaveNotify(reason: Int, user: User) { heard += "left ${user.userId}" }
            override fun onUserLeaveNotify(user: User) {}
            override fun onUserUpdateNotify(user: User) {}
        })
        return room
    }

    private fun login(): Int {
        // code is read as soon as initAVDEngine returns. It holds the result only if the callback
        // ran before that return; otherwise it stays 0.
        var code = 0
        ChatManagerSDK.initAVDEngine(app, object : ILoginCallBack {
            override fun onLoginSuccess(resCode: Int) { code = resCode }
            override fun onError(chatResult: ChatResult) { code = chatResult.errCode }
            override fun onRecordCompleted(chatResult: ChatResult) {}
        })
        return code
    }

    @Test
    fun logsInEntersARoomHandsOnLocalFramesPassesMessagesAndLeaves() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val heard = CopyOnWriteArrayList<String>()
        val seat = seat("room-1", heard)
        val frames = CopyOnWriteArrayList<IMediaDataCallback.VideoData>()
        var audioBlocks = 0
        val received = CopyOnWriteArrayList<String>()
        val chat = ChatManagerSDK.getInstance()
        chat.registerMediaCallbackEvent(object : IMediaDataCallback {
            override fun onLocalAudioDataCallback(localAudioByte: IMediaDataCallback.AudioData) { audioBlocks++ }
            override fun onLocalVideoDataCallback(localVideoByte: IMediaDataCallback.VideoData) { frames += localVideoByte }
            override fun onRemoteAudioDataCallback(remoteAudioByte: IMediaDataCallback.AudioData) {}
            override fun onRemoteVideoDataCallback(remoteVideoByte: IMediaDataCallback.VideoData) {}
            override fun onCancelDataCallback() {}
        })
        chat.registerChatMessageCallbackEvent(IChatMessageCallback { from, msg -> received += "$from: $msg" })
        var rawAudio = 0
        chat.registerAudioDateEventHandler { rawAudio++ }

        // The login callback must already have reported 1111 by the time initAVDEngine returns.
        assertEquals(1111, login())
        val events = Events()
        chat.enterRoom(activity, "client-1", "张三", "room-1", listOf(T3VideoView(activity)), "client", events)

        // Right after enterRoom only enter has been seen. network arrives later, so it is polled
        // on the next line.
        assertEquals(listOf("enter"), events.seen)
        await("connected") { events.seen.contains("network") }
        // The user list gives the seat, who joined first, and then this client.
        assertEquals(listOf("seat-1", "client-1"), events.users.map { it.userId })
        assertTrue(heard.contains("joined client-1"))
        await("a local frame and audio") { frames.isNotEmpty() && audioBlocks > 0 && rawAudio > 0 }
        // 1280x720 NV21 from the stored resolution, one frame per 200 ms at most
        assertEquals(1280, frames[0].width)
        // For 1280x720 that is 1280*720*3/2 = 1,382,400 bytes per frame.
        assertEquals(1280 * 720 * 3 / 2, frames[0].data.size)

        chat.sendChatMsg("请出示身份证")
        // The message reaches the seat as private data with no wait, so the last line heard is
        // already this one.
        assertEquals("client-1: 请出示身份证", heard.last())
        val text = Base64Utils.encode("好的".toByteArray()).toByteArray()
        // The seat sends Base64 text as public data. The client's chat callback gets it decoded,
        // prefixed with the sender's id.
        seat.sendPublicData(text, text.size)
        assertEquals(listOf("seat-1: 好的"), received)

        chat.hungupAndFinish()
        assertTrue(events.seen.contains("videoFinish"))
        assertEquals("left client-1", heard.last())
        seat.leave(0)
    }

    @Test
    fun aRoomThatCannotBeEnteredIsRetriedThenReportedAsItsErrorCode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var error = 0
        ChatManagerSDK.getInstance().registerChatEventHandler(object : com.pelnerex.localrec.lib.callback.IChatEventHandler() {
            override fun onError(err: Int) { error = err }
        })
        // not logged in: the engine refuses the room
        ChatManagerSDK.getInstance().release()
        val events = Events()
        ChatManagerSDK.getInstance().enterRoom(activity, "client-1", "张三", "room-2", listOf(), "client", events)

        // The error handler receives 1003, and the room callback sees nothing, not even enter.
        assertEquals(1003, error)
        assertTrue(events.seen.isEmpty())
    }

    /**
     * Shared by call() and the tests that use it: answer holds the success string or the failure's
     * exception.
     */
    private var answer: Any? = null
    private val cb = object : OkHttpUtils.BaseCallback<String>() {
        override fun onSuccess(s: String) { answer = s }
        override fun onFailure(e: Exception) { answer = e }
    }

    /** Runs [call] and waits for its answer on [cb]. */
    private fun call(what: String, call: () -> Unit): Any? {
        // Cleared first, so the poll waits for this call's answer and not an earlier one.
        answer = null
        call()
        await(what) { answer != null }
        return answer
    }

    @Test
    fun recordsARoomTheEngineJoinedAndFetchesTheFileOfWhatWasPlayedIntoItOrOfItsSilence() {
        call("token") { RemoteApiManager.get_santi_token(server.baseUrl() + "santi", "room-access-key", "room-secret-key", cb) }
        // the room as the record screen opens it: joined through the engine, not made over REST
        assertEquals(1111, login())
        ChatManagerSDK.getInstance().enterRoom(Robolectric.buildActivity(Activity::class.java).setup().get(),
            "customer-1", "张三", "room-5", listOf(), "client", Events())
        // the layout goes raw in the query, as the app sends it
        assertEquals("录制成功", call("start") { RemoteApiManager.startMixRec("customer-1", "room-5", cb) })
        val layout = "[{\"video_name\":\"client-video\",\"x\":\"0\",\"y\":\"0\",\"w\":\"1\",\"h\":\"1\"}]"
        // The layout goes in as a raw JSON array string under videos, and the answer's ret must be
        // 0.
        assertEquals(0, JSONObject(call("layout") { RemoteApiManager.updateLayout(app, hashMapOf("videos" to layout), "room-5", cb) } as String).getInt("ret"))
        val tts = TtsRequestEntity().apply { ttsContent = "请确认录制的内容"; customerSerialNumber = "serial-5"; failCount = "2" }
        // the platform's TTS file, played from its export/attachment/load address
        assertEquals(0, JSONObject(call("tts") { RemoteApiManager.playTTS(app, "room-5", tts, cb) } as String).getInt("ret"))
        // mHashTTSFileIdMap maps the TTS text to the file id the server keeps in its ifs folder.
        // getValue throws if playTTS stored no id for this text.
        val ttsFile = File(server.dir, "ifs/" + RemoteApiManager.mHashTTSFileIdMap.getValue(tts.ttsContent))

        RemoteApiManager.updateQuality("serial-5", "1")
        val ended = call("end") { RemoteApiManager.endRecord(app, "room-5", cb) }
        // the quality update answered: it runs only after the record's files were fetched
        assertEquals(200, JSONObject(ended as String).getInt("code"))
        val refined = call("files") { RemoteApiManager.getRecordRefineWithUrl(hashMapOf("roomId" to "room-5",
            "startTime" to RemoteApiManager.StartTime, "endTime" to RemoteApiManager.EndTime), cb) }
        val file = JSONObject(refined as String).getJSONArray("data").getJSONObject(0).getJSONArray("fileList").getJSONObject(0)
        // The file name joins the customer id, the room id and android_all, and ends in .mp3.
        assertTrue(file.getString("fileUrl").endsWith("customer-1_room-5_android_all.mp3"))
        // one TTS played: the recording's audio is its samples
        assertTrue(URL(file.getString("fileUrl")).readBytes().contentEquals(ttsFile.readBytes()))

        // a room into which nothing was played: endRecord answers as well, the recording being the room's silence
        ChatManagerSDK.getInstance().hungupAndFinish()
        ChatManagerSDK.getInstance().enterRoom(Robolectric.buildActivity(Activity::class.java).setup().get(),
            "customer-1", "张三", "room-6", listOf(), "client", Events())
        assertEquals("录制成功", call("start, silent room") { RemoteApiManager.startMixRec("customer-1", "room-6", cb) })
        assertEquals("结束录制成功", call("end, silent room") { RemoteApiManager.endRecord(app, "room-6", cb) })
        val silence = URL(JSONObject(call("files, silent room") { RemoteApiManager.getRecordRefineWithUrl(hashMapOf("roomId" to "room-6",
            "startTime" to RemoteApiManager.StartTime, "endTime" to RemoteApiManager.EndTime), cb) } as String)
            .getJSONArray("data").getJSONObject(0).getJSONArray("fileList").getJSONObject(0).getString("fileUrl")).readBytes()
        assertEquals("RIFF", String(silence, 0, 4))
        // A plain PCM WAV header is 44 bytes long, so every byte after it is sample data, and all
        // of it must be zero.
        assertTrue(silence.drop(44).all { it == 0.toByte() })
    }

    @Test
    fun keepsAnAgentsWorkOrderBySerialNumber() {
        val order = MsxfUserCallModel().apply { customerSerialNumber = "serial-6"; userName = "张三"; productCode = "P1" }
        val submitted = call("submit") { RemoteApiManager.subMission(app, false, "", "60", "0", order, cb) }
        assertEquals("submitted", JSONObject(submitted as String).getJSONObject("data").getString("state"))
        // a submitted order can't be cancelled
        assertEquals(400, JSONObject(call("cancel") { RemoteApiManager.cancel(app, "", "60", "0", order, cb) } as String).getInt("code"))
    }

    @Test
    fun createsARoomOnTheRoomServerAndPlaysATtsFileIntoIt() {
        // The PCM is 3200 zero bytes. copyWaveFile wraps it in a WAV header and writes it into the
        // server's folder, at the path that ttsUrl names.
        val pcm = File(tmp.root, "tts.pcm").apply { writeBytes(ByteArray(3200)) }
        PcmToWavUtil(16000, 1, 2).copyWaveFile(pcm.path, File(server.dir, "tts.wav").path)
        val ttsUrl = server.baseUrl() + "files/tts.wav"
        var answer: Any? = null
        // A local answer and cb shadow the class members in this test, so call() is not used here
        // and each step resets answer by hand.
        val cb = object : OkHttpUtils.BaseCallback<String>() {
            override fun onSuccess(s: String) { answer = s }
            override fun onFailure(e: Exception) { answer = e }
        }
        RemoteApiManager.get_santi_token(server.baseUrl() + "santi", "room-access-key", "room-secret-key", cb)
        await("token") { answer != null }
        answer = null
        ChatManagerSDK.getInstance().create("room-3", "agent-1", cb)
        await("room") { answer != null }
        assertEquals("room-3", JSONObject(answer as String).getString("room_id"))

        answer = null
        RemoteApiManager.playTTS("room-3", ttsUrl, cb)
        await("play") { answer != null }

        val played = JSONObject(answer as String)
        assertEquals(0, played.getInt("ret"))
        assertEquals("room-3", played.getString("room_id"))
        assertEquals(ttsUrl, played.getString("url"))
        // After the play call has answered, isPlay reports true.
        assertTrue(RemoteApiManager.isPlay())
    }
}
