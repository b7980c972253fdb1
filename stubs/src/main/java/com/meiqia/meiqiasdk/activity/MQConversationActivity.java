/* Stand-in for Meiqia's MQConversationActivity (not served by any registry): a plain chat screen built in code.
   The agent picture (the app's icon) is drawn through the loader set with MQImage; sent messages are listed. */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQConfig;

public class MQConversationActivity extends Activity {
    private TextView messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("在线客服");
        title.setTextSize(20);
        root.addView(title);
        ImageView agent = new ImageView(this);
        root.addView(agent, new LinearLayout.LayoutParams(size, size));
        messages = new TextView(this);
        messages.setText(MQConfig.getAppKey() == null ? "客服未连接" : "客服: 您好，请问有什么可以帮您？");
        root.addView(messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        root.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    messages.append("\n我: " + text);
                    input.setText("");
                }
            }
        });
        root.addView(send);
        setContentView(root);
        if (MQImage.getImageLoader() != null) {
            String path = "android.resource://" + getPackageName() + "/" + getApplicationInfo().icon;
            MQImage.getImageLoader().displayImage(this, agent, path, android.R.drawable.ic_menu_gallery,
                    android.R.drawable.ic_menu_report_image, size, size);
        }
    }
}
