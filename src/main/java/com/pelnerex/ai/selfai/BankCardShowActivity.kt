/*
 * Shows a bank-card form and reports a BankCardResult to the caller's callback. The form is
 * prefilled from a stored JSON record. Tapping the image opens BankCardNetActivity for a result,
 * and that result's card data fills the form and is stored again. start keeps the callback in a
 * companion field, onCreate moves it into the instance, and onDestroy returns it only across
 * configuration changes. Confirm finishes the screen only when the callback returns true, while
 * back and cancel always finish.
 */
package com.pelnerex.ai.selfai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelnerex.ai.commonlib.utils.MsSpUtils
import com.pelnerex.ai.selfai.model.BankCardResult
import org.json.JSONException
import org.json.JSONObject

class BankCardShowActivity : AppCompatActivity() {

    companion object {

        // Handed over to the started activity in onCreate
        private var callBack: ((BankCardResult) -> Boolean)? = null

        /**
         * Elapsed-realtime milliseconds of the last accepted start; it begins at 0, so a first
         * call passes once the device has been up over a second.
         */
        private var time = 0L

        @JvmStatic
        fun start(
            context: Context,
            name: String,
            successCallBack: (BankCardResult) -> Boolean
        ) {
            // Ignore repeated starts within one second
            if (SystemClock.elapsedRealtime() - time < 1000) return
            // Example: a call at 5000 ms is accepted, one at 5600 ms returns early and keeps the
            // earlier callback, and one at 6100 ms proceeds.
            time = SystemClock.elapsedRealtime()
            val start = Intent(context, BankCardShowActivity::class.java)
            // A non-Activity context cannot start an activity without NEW_TASK.
            if (context !is Activity) start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            start.putExtra("name", name)
            context.startActivity(start)
            callBack = successCallBack
        }
    }

    /**
     * Instance copy of the callback; it is null when no start call supplied one before this
     * instance was created.
     */
    private var localCallBack: ((BankCardResult) -> Boolean)? = null

    /**
     * Starts as code 1002 with no data. initData changes it to 1000 with no data when a stored
     * record parses, and onActivityResult replaces it with the returned object.
     */
    private var bankCardResult: BankCardResult? = BankCardResult(1002, "", null)

    private fun initData() {
        // Reads the record that onActivityResult saves under the same key, so an earlier scan is
        // restored on reopen; an empty value leaves the form blank.
        val bankInfo = MsSpUtils.get(this, "bank_info")
        if (!TextUtils.isEmpty(bankInfo)) {
            try {
                val jsonObject = JSONObject(bankInfo)
                // optString gives an empty string for a missing key, so a partial record still
                // fills the fields, with blanks.
                val bankNumber = jsonObject.optString("bankNumber")
                val bankName = jsonObject.optString("bankName")
                val bankPath = jsonObject.optString("bankPath")

                findViewById<EditText>(R.id.txtBankNum).setText(
                    Editable.Factory.getInstance().newEditable(bankNumber)
                )

                findViewById<EditText>(R.id.txtBankName).setText(
                    Editable.Factory.getInstance().newEditable(bankName)
                )

                findViewById<ImageView>(R.id.imgTake).visibility = View.VISIBLE

                // decodeFile yields null for a missing or undecodable path, which leaves the image
                // empty.
                findViewById<ImageView>(R.id.img)
                    .setImageBitmap(BitmapFactory.decodeFile(bankPath))

                bankCardResult = BankCardResult(
                    1000, "", null
                )
            } catch (e: JSONException) {
                // Only the JSONObject constructor can throw here, so a malformed record leaves the
                // form untouched and the result at 1002.
                e.printStackTrace()
            }
        }
    }

    private fun toConfirm() {
        // Typed text counts as well, so both fields only need to be non-blank, with or without a
        // scan.
        if (!findViewById<EditText>(R.id.txtBankName).text.isNullOrBlank() &&
            !findViewById<EditText>(R.id.txtBankNum).text.isNullOrBlank()
        ) {
            bankCardResult?.let {
                // A false or absent callback keeps the screen open, and the return still skips the
                // toast.
                if (localCallBack?.invoke(it) == true) {
                    finish()
                }
                return
            }
        }
        Toast.makeText(
            this,
            "请上传银行卡",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A missing extra changes nothing; an extra without data still replaces bankCardResult
            // but leaves the form as it was.
            data?.let {
                (it.getParcelableExtra<BankCardResult>("EXTRA_KEY_RESULT")
                    ?.also { bankCardResult = it }
                    ?: return@let)
                bankCardResult?.data ?: return@let
                // The form's bank name comes from bankName, not bankCardName.
                val bankName = bankCardResult?.data?.bankName
                findViewById<EditText>(R.id.txtBankName).setText(
                    Editable.Factory.getInstance().newEditable(
                        bankName
                    )
                )
                val bankCardId = bankCardResult?.data?.bankCardId
                findViewById<EditText>(R.id.txtBankNum).setText(
                    Editable.Factory.getInstance().newEditable(
                        bankCardId
                    )
                )

                bankCardResult?.data?.let {

                    val imgPath = it.imgPath

                    // Hidden once a scanned image is shown, whereas a record restored by initData
                    // shows it.
                    findViewById<ImageView>(R.id.imgTake).visibility = View.GONE

                    findViewById<ImageView>(R.id.img)
                        .setImageBitmap(BitmapFactory.decodeFile(imgPath))
                }

                // Saved under the keys initData reads, with bankCardId stored as bankNumber.
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("bankName", bankName)
                    jsonObject.put("bankNumber", bankCardId)
                    jsonObject.put("bankPath", bankCardResult?.data?.imgPath)
                    MsSpUtils.save(this, "bank_info", jsonObject.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_card_show)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            // Back and cancel report the current result whatever the callback returns, then always
            // close.
            localCallBack?.invoke(bankCardResult!!)
            finish()
        }
        findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            localCallBack?.invoke(bankCardResult!!)
            finish()
        }
        findViewById<TextView>(R.id.txtConfirm).setOnClickListener {
            toConfirm()
        }

        findViewById<ImageView>(R.id.img).setOnClickListener {
            val intent = Intent(this@BankCardShowActivity, BankCardNetActivity::class.java)
            startActivityForResult(intent, 101)
        }
        findViewById<EditText>(R.id.txtName).setText(
            Editable.Factory.getInstance().newEditable(
                intent.getStringExtra("name")
            )
        )
        // Clearing the static field keeps the callback from outliving this screen; a later
        // instance gets null unless start runs again or this one is recreated by a
        // configuration change.
        localCallBack = callBack
        callBack = null
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a configuration change hands the callback to the recreated instance; a normal close
        // drops every reference to it.
        if (isChangingConfigurations) callBack = localCallBack
        localCallBack = null
    }
}
