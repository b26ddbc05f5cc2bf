/*
 * Shows a service agreement screen: a web view loads an agreement page from a fixed address, a
 * text view shows agreement text built into the code, and a back icon closes the screen. initView
 * must run before initData, because initData uses the web view and text view fields that initView
 * looks up; if the order were reversed, those fields would still be null and initData would throw
 * a NullPointerException. Load progress from the web view drives the progress bar. Host lookup,
 * timeout and connect errors replace the page with a blank one and show a toast.
 */
package com.wk.mobilesign.activity.Mine;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseActivity;

/**
 * 协议界面
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views stay null until initView looks them up, and initData relies on them being set.
     */
    private ImageView ivBack;
    private ProgressBar progressBar;
    private WebView webView;
    private TextView textView;

    @Override
    public int intiLayout() {
        // The layout must contain all four ids that initView looks up, otherwise findViewById
        // returns null for the missing ones.
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_agreement_back);
        progressBar = findViewById(R.id.pb_agreement);
        webView = findViewById(R.id.wv_agreement);
        textView = findViewById(R.id.tv_agreement_text);

        // Only the back icon gets this activity as its click listener, so onClick sees only that
        // id.
        ivBack.setOnClickListener(this);

    }

    @Override
    public void initData() {

        // JavaScript is enabled before loadUrl is called, so the page's scripts can run on the
        // first load.
        WebSettings webSettings = webView.getSettings();
        //设置js功能是否可用
        webSettings.setJavaScriptEnabled(true);
        //设置链接
        webView.loadUrl("https://www.agreement.example/public/html/zzq2.html");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress runs from 0 to 100. At 100 the bar is hidden; at 40, for example, the
                // bar is shown with its progress set to 40.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            //支持跳转到其他页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link is loaded inside this same web view. Returning true tells the web
                // view the load has been handled here, so no outside browser is asked to open it.
                webView.loadUrl(url);
                return true;
            }

            //各种错误
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // The super call runs first; only the three connection error codes below get extra
                // handling.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Any other error code matches no case, so nothing more happens and the web view
                // keeps whatever it was showing.
                switch (errorCode) {
                    //这些情况表明无法连接网络
                    case ERROR_HOST_LOOKUP:
                    case ERROR_TIMEOUT:
                    case ERROR_CONNECT:
                        //打开空白页，表示无法连接网络
                        webView.loadUrl("about:blank");
                        // The toast uses the activity as its context and says the network cannot
                        // be reached. It appears after the blank page has been requested.
                        Toast.makeText(AgreementActivity.this, "无法连接网络", Toast.LENGTH_LONG).show();
                        break;
                }
            }

        });


        // The text is joined from literals into one string. The leading spaces indent each
        // paragraph, and each \n becomes a line break in the text view.
        String content = "      欢迎使用示例网络服务公司（以下简称“示例网络”）示例证照签" +
                "系统服务（以下简称“服务”），为保护信息安全，保障公民、法人及其他组织的合法" +
                "权益，请您（以下简称“用户”）充分阅读并同意本服务协议。如用户不同意本服务协" +
                "议任意内容，请勿注册或使用本服务。如用户使用本服务，即表示用户与示例网络已达" +
                "成协议，自愿接受本服务协议的所有内容，此后，用户不得以未阅读本服务协议内容作" +
                "任何形式的抗辩。\n" +
                "      示例网络保留任何时候对本协议的修改权力，且无需另行通知，用户在使用服务时" +
                "应关注并遵守。\n" +


                "\n" +
                "一、使用规则\n" +
                "\n" +
                "1、用户对以其证照签发生的或通过其证照签发生的一切活动和事件（包括但不限于用户" +
                "发表的任何内容以及由此产生的任何结果）负全部法律责任。\n" +
                "2、用户在使用本服务时，必须遵守中华人民共和国相关法律法规的规定，用户应同意" +
                "不会利用本服务进行任何违法或不正当的活动，包括但不限于下列行为：\n" +
                "    （1）上载、下载、张贴、以电子邮件发送、传输、存储或以其他方式提供任何非" +
                "法、有害、胁迫、骚扰、侵权、中伤、粗俗、猥亵、诽谤、淫秽、暴力、侵害他人隐" +
                "私、种族歧视或其他令人不快的包括但不限于资讯、资料、文字、软件、音乐、照片、" +
                "图形、信息或其他资料。\n" +
                "    （2）除本公司明示许可外，用户不得修改、翻译、改编、出租、转许可、在信息" +
                "网络上传播或转让本公司提供的软件，也不得逆向工程、反编译或试图以其他方式发现" +
                "本公司提供的软件的源代码。\n" +
                "    （3）冒充任何人或机构，或以虚伪不实的方式谎称或使人误认为与任何人或任何" +
                "机构有关。\n" +
                "    （4）伪造标题或以其他方式操控识别资料，使他人产生误解。\n" +
                "    （5）上载、张贴、发送电子邮件或以其他方式传送无权传送的内容。\n" +
                "    （6）侵犯他人著作权或其他知识产权，或违反保密、雇佣或不披露协议披露他人" +
                "商业秘密或保密信息。\n" +
                "    （7）张贴、发送、传输或以其他方式提供任何未经收件人请求或授权的电子邮件" +
                "信息、广告、促销资料、垃圾邮件等，包括但不限于大批量的商业广告和信息公告。\n" +
                "    （8）上载、张贴、以电子邮件发送、传输、存储或以其他方式提供包含病毒或包" +
                "含旨在危害、干扰、破坏或限制有关服务（或其任何部分）或任何其他计算机软件、硬" +
                "件或通讯设备之正常运行的任何其他计算机代码、文档或程序的任何资料。\n" +
                "    （9）干扰或破坏有关服务，或与有关服务连接的任何服务器或网络，或与有关服" +
                "务连接之网络的任何政策、要求或规定。\n" +
                "    （10）采集并存储涉及有关服务任何其他用户的个人信息，以用于任何上述被禁止" +
                "的活动。\n" +
                "    （11）故意或非故意违反任何相关的中国法律、法规、规章、条例等其他具有法" +
                "律效力的规范。\n" +
                "3、用户承诺，非经示例网络同意，用户不能利用示例网络各项服务进行销售或其他商" +
                "业用途。用户如有需要将服务用于商业用途，应书面通知并获得示例网络的明确授权。\n" +
                "\n" +
                "二、知识产权\n" +
                "\n" +
                "1、示例网络在本服务中提供的内容（包括但不限于网页、文字、图片、音频、视频、图表" +
                "等）的知识产权归本公司所有，用户在使用本服务中所产生的内容的知识产权归用户或相" +
                "关权利人所有。\n" +
                "2、本协议未授予用户使用示例网络任何商标、服务标记、标识、域名和其他显著品牌特" +
                "征的权利,未经本公司书面授权许可，任何复制、模仿、使用或发布上述标识的行为，均" +
                "被严格禁止。\n" +
                "3、除另有特别声明外，示例网络提供服务时所依托软件的著作权、专利权及其他知识产" +
                "权均归本公司所有，未经本公司事先书面同意，用户不得为任何营利性或非营利性的目的" +
                "自行实施、利用、转让或许可任何第三方实施、利用、转让上述知识产权。\n" +
                "4、上述及其他任何本服务包含的内容的知识产权均受到法律保护，未经示例网络许可，" +
                "任何人不得以任何形式进行使用或创造相关衍生作品。\n" +
                "\n" +
                "三、服务的变更或中止\n" +
                "\n" +
                "示例网络始终在不断变更和改进服务，示例网络可能会增加或删除功能，也可能暂停或" +
                "彻底停止某项服务。示例网络保留随时修改或中断服务而不需通知用户的权利。用户同意" +
                "示例网络有权行使上述权利且不需对用户或第三方承担任何责任。\n" +
                "\n" +
                "四、通知\n" +
                "\n" +
                "所有发给用户的通知都可通过电子邮件、常规的信件或在网站显著位置公告的方式进行" +
                "传送。示例网络将通过上述方法之一将消息传递给用户，告知他们服务协议的修改、服务" +
                "变更、或其它重要事宜。同时，示例网络保留对申请了本服务的用户投放商业性广告的权" +
                "利。\n" +
                "\n" +
                "五、免责声明\n" +
                "\n" +
                "1、用户在使用本服务时，其带来的风险由用户自行承担，在适用法律允许的最大范围内，" +
                "对因使用或不能使用本服务所产生的损害及风险，包括但不限直接或间接的个人损害、商" +
                "业赢利的丧失、贸易中断、商业信息丢失或其他任何损失，本公司不承担任何责任。\n" +
                "2、示例网络不担保网络服务一定能满足用户的要求，也不担保网络服务不会中断，对网" +
                "络服务的及时性、安全性、准确性也都不作担保。\n" +
                "3、对于因不可抗力（包括但不限于黑客攻击、病毒感染、政府管制、网络通讯瘫痪等）" +
                "或示例网络不能控制的原因造成的网络服务中断、数据丢失或其它缺陷，示例网络不承担任" +
                "何责任，但将尽力减少因此而给用户造成的损失和影响。\n" +
                "4、示例网络重视对用户隐私权的保护，用户的邮件及个人资料为用户重要隐私，示例网络" +
                "承诺不会将个人资料用作其它用途；承诺不会在未获得用户许可的情况下擅自将用户的个人" +
                "资料信息出租或出售给任何第三方，但以下情况除外：\n" +
                "    1)用户同意让第三方共享资料；\n" +
                "    2)用户同意公开其个人资料，享受为其提供的产品和服务；\n" +
                "    3)根据法律的有关规定，或者行政、司法机构的要求，向第三方或行政、司法机构" +
                "披露；\n" +
                "    4)本站发现用户违反了本站服务条款或本站其它使用规定。\n" +
                "5、对证书丢失后没有按照规定及时挂失造成的损失由用户自行承担。\n";

        // The text view is filled whether or not the web page loads, so its content does not
        // depend on the network.
        textView.setText(content);
    }

    @Override
    public void onClick(View view) {
        // Ids that match no case are ignored.
        switch (view.getId()) {
            case R.id.iv_agreement_back:
                // finish closes this activity and returns to the screen below it in the task.
                finish();
                break;
        }
    }

}
