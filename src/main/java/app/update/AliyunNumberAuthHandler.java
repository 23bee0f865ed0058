/*
 * Serves a method channel that drives a phone-number login SDK. onMethodCall routes calls by name.
 * authorize checks the secret and two https policy links, sets up a PhoneNumberAuthHelper and asks
 * it for a login token. completeVerification closes the login page and releases the helper. The
 * fields carry one attempt from call to call: pendingResult keeps the authorize reply,
 * verificationPending marks a page that is waiting to be completed, and authHelper holds the SDK
 * object. Each failure is logged with a sanitized code and then reported on the UI thread.
 */
package app.update;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;

import app.tasks.TaskRunner;

import channel.ChannelCall;
import channel.MethodChannel;
import channel.MethodHandler;
import channel.Messenger;

import com.awazjan.app.MainActivity;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.manager.FeatureManager;

import java.util.regex.Pattern;

import listeners.TokenResultDispatcher;

import results.ResultCallback;

import text.TextUtils;

public final class AliyunNumberAuthHandler implements MethodHandler {
  /**
   * The other end of the channel must use this exact name for its calls to reach onMethodCall.
   */
  private static final String CHANNEL_NAME = "com.awazjan.app/aliyun_fusion_auth";

  public final MainActivity activity;
  public final MethodChannel channel;
  /**
   * Set in authorize once the SDK instance is obtained; completeVerification sets it back to null
   * after detaching its listener.
   */
  public PhoneNumberAuthHelper authHelper;
  /**
   * Holds the reply of the open authorize call. The listener and the failure task both receive
   * this handler and can reach this reply through it.
   */
  public ResultCallback pendingResult;
  /**
   * While true, authorize answers in_progress and completeVerification closes the login page.
   * completeVerification resets it even when an SDK call throws.
   */
  public boolean verificationPending;

  public AliyunNumberAuthHandler(MainActivity activity, Messenger messenger) {
    this.activity = activity;
    channel = new MethodChannel(messenger, CHANNEL_NAME);
    // Registering here routes every call on the named channel to onMethodCall, once per handler.
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(ChannelCall call, ResultCallback result) {
    // sdkVersion answers a fixed string and any unknown name answers notImplemented.
    switch (call.method) {
      case "sdkVersion":
        result.success("2.14.23");
        return;
      case "authorize":
        authorize(call, result);
        return;
      // Runs the shared failure path with code cancelled, then answers the cancel call itself with
      // true, whether or not an authorization was running.
      case "cancel":
        reportFailure("cancelled", "aliyun number authorization cancelled");
        result.success(true);
        return;
      case "completeVerification":
        completeVerification(result);
        return;
      default:
        result.notImplemented();
    }
  }

  private void authorize(ChannelCall call, ResultCallback result) {
    logStage("authorize_received");
    // Only one attempt may run at a time. A stored reply, or a page still waiting for
    // completeVerification, makes a second authorize fail at once without touching the SDK.
    if (pendingResult != null || verificationPending) {
      result.error("in_progress", "aliyun number authorization already in progress", null);
      return;
    }
    String secretArgument = (String) call.argument("sdkAuthSecret");
    // A null argument becomes an empty string before trimming, so an absent secret fails the
    // length check below.
    String secret = TextUtils.trim(secretArgument == null ? "" : secretArgument).toString();
    String userAgreementArgument = (String) call.argument("userAgreementUrl");
    String userAgreementUrl =
        TextUtils.trim(userAgreementArgument == null ? "" : userAgreementArgument).toString();
    String privacyPolicyArgument = (String) call.argument("privacyPolicyUrl");
    String privacyPolicyUrl =
        TextUtils.trim(privacyPolicyArgument == null ? "" : privacyPolicyArgument).toString();
    if (secret.length() == 0) {
      result.error("invalid_configuration", "aliyun number SDK secret is missing", null);
      return;
    }
    if (!userAgreementUrl.startsWith("https://") || !privacyPolicyUrl.startsWith("https://")) {
      result.error("invalid_configuration", "aliyun number privacy URLs are invalid", null);
      return;
    }

    // The reply is stored before the SDK is created so the listener built with this handler can
    // reach it. On this path authorize never answers result itself.
    pendingResult = result;
    TokenResultDispatcher listener =
        new TokenResultDispatcher(
            3, this);
    try {
      PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.getInstance(activity, listener);
      authHelper = helper;
      FeatureManager.getInstance().put("enableReduceNetworkAccess", "true");
      helper.getReporter().setLoggerEnable(false);
      helper.setAuthSDKInfo(secret);
      configureAuthUi(helper, userAgreementUrl, privacyPolicyUrl);
      helper.userControlAuthPageCancel();
      helper.setAuthPageUseDayLight(true);
      helper.expandAuthPageCheckedScope(true);
      logStage("sdk_initialized");
      // Requests the token with a 20_000 timeout argument. Nothing here reads the outcome, which
      // is left to the listener.
      helper.getLoginToken(activity, 20_000);
    } catch (Throwable error) {
      String message = error.getMessage();
      reportFailure(
          "initialization_failed",
          message == null ? "aliyun number SDK initialization failed" : message);
    }
  }

  private void completeVerification(ResultCallback result) {
    // With nothing waiting to be completed, the call answers false and leaves the SDK alone.
    if (!verificationPending) {
      result.success(false);
      return;
    }
    try {
      if (authHelper != null) {
        authHelper.hideLoginLoading();
      }
      if (authHelper != null) {
        authHelper.quitLoginPage();
      }
    } finally {
      verificationPending = false;
      if (authHelper != null) {
        authHelper.setAuthListener(null);
      }
      authHelper = null;
    }
    result.success(true);
  }

  // Styles the authorization page and sets the privacy links.
  public void configureAuthUi(
      PhoneNumberAuthHelper helper, String userAgreementUrl, String privacyPolicyUrl) {
    int green = Color.rgb(31, 122, 84);
    GradientDrawable buttonBackground = new GradientDrawable();
    buttonBackground.setShape(GradientDrawable.RECTANGLE);
    // Converts 8 density-independent pixels to pixels, rounded to nearest. For example, at density
    // 2.75 this gives 8*2.75+0.5 = 22.5, which the cast turns into 22.
    buttonBackground.setCornerRadius(
        (int) (8 * activity.getResources().getDisplayMetrics().density + 0.5f));
    buttonBackground.setColor(green);
    // Only on API level 26 does the page take the orientation of the activity behind it; every
    // other level uses sensor-driven portrait.
    int orientation =
        Build.VERSION.SDK_INT == Build.VERSION_CODES.O
            ? ActivityInfo.SCREEN_ORIENTATION_BEHIND
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    // Clears custom XML and view registrations before the new UI config so none carry over from an
    // earlier setup of the same helper.
    helper.removeAuthRegisterXmlConfig();
    helper.removeAuthRegisterViewConfig();
    // The privacy checkbox is shown and starts unchecked, and the two links use the URLs validated
    // in authorize.
    helper.setAuthUIConfig(
        new AuthUIConfig.Builder()
            .setNavColor(Color.WHITE)
            .setNavText("本机号码登录")
            .setNavTextColor(Color.rgb(24, 31, 28))
            .setStatusBarColor(Color.WHITE)
            .setLightColor(true)
            .setLogoHidden(true)
            .setNumberColor(Color.rgb(24, 31, 28))
            .setLogBtnText("一键登录")
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnBackgroundDrawable(buttonBackground)
            .setSwitchAccText("其他登录方式")
            .setSwitchAccTextColor(green)
            .setAppPrivacyOne("《用户协议》", userAgreementUrl)
            .setAppPrivacyTwo("《隐私政策》", privacyPolicyUrl)
            .setAppPrivacyColor(Color.rgb(91, 101, 96), green)
            .setPrivacyBefore("我已阅读并同意")
            .setPrivacyEnd("")
            .setPrivacyState(false)
            .setCheckboxHidden(false)
            .setPrivacyTextSizeDp(12)
            .setLogBtnToastHidden(false)
            .setScreenOrientation(orientation)
            .create());
  }

  public void reportFailure(String code, String message) {
    logStageAndCode("failed", code);
    // The log line is written on the calling thread. The report is posted to the UI thread as a
    // TaskRunner that holds this handler, the code and the message.
    activity.runOnUiThread(new TaskRunner(this, code, message, 3));
  }

  public static void logStage(String stage) {
    logStageAndCode(stage, "");
  }

  public static void logStageAndCode(String stage, String code) {
    String safeCode = sanitizeCode(code);
    // sanitizeCode runs first, but a blank code discards its result, so logStage lines carry only
    // the stage. For example, stage failed with code cancelled logs "stage=failed code=cancelled".
    if (TextUtils.isBlank(code)) {
      safeCode = null;
    }
    String value = safeCode == null ? "" : safeCode;
    Log.i(
        "AliyunNumberAuth",
        "stage=" + stage + (value.length() == 0 ? "" : " code=" + value));
  }

  public static String sanitizeCode(String code) {
    // Every character other than ASCII letters, digits, underscore, dot and hyphen becomes an
    // underscore, so "in progress!" becomes "in_progress_". The result then goes through
    // TextUtils.take with 80.
    String emitted =
        TextUtils.take(
            80,
            Pattern.compile("[^A-Za-z0-9_.-]").matcher(code).replaceAll("_"));
    return TextUtils.isBlank(emitted) ? "aliyun_number_auth_failed" : emitted;
  }
}
