package com.pelnerex.ai.selfai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The outcome of a face check in IdcardActivity: extras "title", "result" (passed or not) and, for
 * a live check, "liveRetCode"/"liveRetMessage". A failed check offers a retry, which comes back as
 * the boolean extra "retry"; "完成" comes back without it.
 */
public class AiResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean passed = intent.getBooleanExtra("result", false);
        String message = intent.getStringExtra("liveRetMessage");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra("title"));
        title.setTextSize(20);
        root.addView(title);
        TextView result = new TextView(this);
        result.setText(passed ? "认证成功" : "认证失败" + (message == null ? "" : "：" + message));
        result.setTextColor(passed ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
        result.setPadding(0, 32, 0, 32);
        root.addView(result);
        if (!passed) {
            root.addView(button("重试", true));
        }
        root.addView(button("完成", false));
        setContentView(root);
    }

    private Button button(String text, boolean retry) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("retry", retry));
            finish();
        });
        return button;
    }
}
