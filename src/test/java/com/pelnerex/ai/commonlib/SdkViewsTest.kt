/*
 * Drives commonlib's views on a bare Activity and checks their results. QuestionDialog scores a
 * two-question paper, MsxfChatSignatureWrapper collects one bitmap per role over two rounds, and
 * PromptDialog and LoadingDialog are shown and closed. Clicks run at once, but dialogs and list
 * rows appear only after the main looper runs, so idle comes before they are looked up. Dialogs
 * are found through ShadowDialog.getLatestDialog, so each lookup must follow right after the step
 * that opened the dialog.
 */
package com.pelnerex.ai.commonlib

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnerex.ai.commonlib.bean.AnswerOption
import com.pelnerex.ai.commonlib.bean.Paper
import com.pelnerex.ai.commonlib.bean.PaperResponseBean
import com.pelnerex.ai.commonlib.bean.QA
import com.pelnerex.ai.commonlib.module.MsxfSignInfoInterf
import com.pelnerex.ai.commonlib.view.LoadingDialog
import com.pelnerex.ai.commonlib.view.MsxfChatSignatureWrapper
import com.pelnerex.ai.commonlib.view.PromptDialog
import com.pelnerex.ai.commonlib.view.QuestionDialog
import com.pelnerex.ai.commonlib.view.SignatureBoardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** commonlib's dialogs and boards, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
class SdkViewsTest {

    /**
     * JUnit creates a new instance of the class for each test, so every test gets its own freshly
     * set-up activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs every task queued on the main looper, so posted UI work such as new dialogs and list
     * rows takes effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theQuestionnaireScoresAPaper() {
        // Each option's name is its own letter, so the loop below can find its button by text.
        fun option(id: String, score: String) = AnswerOption().apply { answerIdentification = id; answerName = id; answerScore = score }
        fun qa(num: String, scoreA: String, scoreB: String) = QA().apply {
            this.num = num; questionType = QA.SINGLE; questionContent = "问题$num"; answers = listOf(option("A", scoreA), option("B", scoreB))
        }
        // Worked score: question 1 answered A scores 3 and question 2 answered B scores 2, so the
        // submitted total is expected to be 5.
        val paper = PaperResponseBean().apply { paperCode = "P1"; paperType = "1"; questions = listOf(qa("1", "3", "0"), qa("2", "0", "2")) }
        val host = FrameLayout(activity).also { activity.setContentView(it) }
        val dialog = QuestionDialog.getInstance()
        var total = -1
        dialog.setPaperResponseBean(paper, Paper())
        dialog.showDialog(activity, host, "2", object : QuestionDialog.OnQueFinishListener {
            // the host scores each answer (the platform does it through commitQA) and goes on
            override fun onQaDone(qa: QA, testPaperCode: String, paperType: String) =
                dialog.gotoNextQa(qa.answers.first { it.answerIdentification == qa.userAnswer }.answerScore)
            // If submit never reports, total stays at -1 and the assertion below fails.
            override fun OnSubmitListener(sumAll: Int) { total = sumAll }
            override fun onComplete() {}
            override fun onFinishShulu() {}
        })
        host.findViewById<View>(R.id.btn_start).performClick()
        for (answer in listOf("A", "B")) {
            // Lets the RecyclerView lay out the current question's rows before the test searches
            // them.
            idle()
            val options = host.findViewById<RecyclerView>(R.id.rec_option)
            (0 until options.childCount).map { options.getChildAt(it).findViewById<Button>(R.id.btn_option) }
                .first { it.text == answer }.performClick()
            host.findViewById<View>(R.id.btn_next).performClick()
        }
        host.findViewById<View>(R.id.btn_submit).performClick()

        assertEquals(5, total)
        dialog.destroy()
    }

    /**
     * A minimal role that keeps its sign state in memory. copyFrom copies only the state, and the
     * prompt embeds the name in bold HTML.
     */
    private class Role(private val num: String, private val name: String) : MsxfSignInfoInterf {
        private var state = 0
        override fun getRoleNum() = num
        override fun getSign() = name
        override fun getSignState() = state
        override fun setSignState(signState: Int) { state = signState }
        override fun copyFrom(src: MsxfSignInfoInterf) { state = src.signState }
        override fun getHtmlPromptMessage() = "请<b>$name</b>签名"
    }

    @Test
    fun theSignatureWrapperGivesABitmapPerRole() {
        val wrapper = MsxfChatSignatureWrapper(activity, R.layout.commonlib_signature_board, listOf(Role("1", "张三"), Role("2", "李四")))
        val signed = linkedMapOf<String, Bitmap>()
        var complete = false
        wrapper.setOnSignListener(object : MsxfChatSignatureWrapper.OnSignListener<Role> {
            // Both confirm and cancel call triggerNextSign, which the test relies on to bring up
            // the next role's board.
            override fun onSingleRoleConfirm(roleInfo: Role, signBitmap: Bitmap) { signed[roleInfo.roleNum] = signBitmap; wrapper.triggerNextSign() }
            override fun onSingleRoleCancel(roleInfo: Role) { wrapper.triggerNextSign() }
            override fun onSignComplete() { complete = true }
        })
        // Runs the looper first, so the board opened by the previous step is the latest dialog.
        fun board() = idle().let { ShadowDialog.getLatestDialog() }
        fun sign() {
            val board = board()
            // The drawing pad is taken as the last child of the signature frame.
            val pad = board.findViewById<FrameLayout>(R.id.signature_fr).let { it.getChildAt(it.childCount - 1) as SignatureBoardView }
            val t = SystemClock.uptimeMillis()
            // One stroke: down at (20,20), a move to (80,80), then up at (140,140), all stamped
            // with the same time t.
            for ((action, xy) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 140f)) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy, xy, 0))
            }
            board.findViewById<View>(R.id.btn_signature_ok).performClick()
        }
        // a first round in which 张三 cancels, then the states are cleaned and both sign
        wrapper.startSign()
        // The first role cancels and the second signs, so isAllSigned is expected to be false
        // after this round.
        board().findViewById<View>(R.id.btn_signature_back).performClick()
        sign()
        assertFalse(wrapper.isAllSigned)
        // The wrapper's states are reset by cleanState, and the local records are reset too, so
        // the second round is judged on its own.
        wrapper.cleanState()
        signed.clear()
        complete = false
        wrapper.startSign()
        repeat(2) { sign() }

        // linkedMapOf keeps insertion order, so the keys show that the roles confirmed in order 1,
        // then 2.
        assertEquals(listOf("1", "2"), signed.keys.toList())
        assertTrue(signed.values.all { it.width > 0 && it.height > 0 })
        assertTrue(complete)
        assertTrue(wrapper.isAllSigned)
        wrapper.release()
    }

    @Test
    fun aPromptAndTheLoadingDialogAreShownAndDismissed() {
        var confirmed = false
        PromptDialog.getInstance().showDialog(activity, true, true, "提交成功", "资料已提交", "好的", null, false,
            object : PromptDialog.PromptListener {
                override fun OnConfirmListener() { confirmed = true }
                override fun OnCancelListener() {}
            })
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        // tv_info is expected to show the fifth argument, the message text.
        assertEquals("资料已提交", prompt.findViewById<TextView>(R.id.tv_info).text.toString())
        prompt.findViewById<View>(R.id.bt_confirm).performClick()
        assertTrue(confirmed)
        // A single confirm click is expected both to call the listener and to dismiss the prompt.
        assertFalse(prompt.isShowing)

        val loading = LoadingDialog.getInstance()
        // Shows and closes the dialog with an empty tip before the case with a tip, so a reopened
        // dialog is also covered.
        loading.showDialog(activity, "") // no tip
        loading.close()
        loading.showDialog(activity, "加载中")
        assertTrue(loading.isShowing)
        // The loading dialog was shown last, so it is the latest dialog here.
        val tip = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.sdk_tip_view)
        assertEquals("加载中" to View.VISIBLE, tip.text.toString() to tip.visibility)
        loading.close()
        assertFalse(loading.isShowing)
    }
}
