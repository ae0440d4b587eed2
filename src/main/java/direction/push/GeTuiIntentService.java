/*
 * Receives callbacks from the push SDK and routes pushed payloads. A transmitted payload is
 * decoded, sent back as a receipt, parsed as a flat JSON object into a string map, and split by
 * its type field. The two broadcast types are handed to the voice handler on the main thread.
 * Every other type becomes a tray notification through SimpleNotification, whose tap then reaches
 * BringToFrontReceiver. Command results are dispatched by action code to helpers that map result
 * codes to string resources purely for logging. The remaining callbacks only log what they
 * receive.
 */
package direction.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import direction.gaoguantong.R;
import direction.gaoguantong.push.VoiceBroadcastPushMessageHandler;

import java.util.Map;

public class GeTuiIntentService extends GTIntentService {

	/** 实时播报 */
	public static final String REAL_TIME_BROADCAST = "realTimeBroadcast";
	/** 路况播报 */
	public static final String FIXED_BROADCAST = "fixedBroadcast";

	private static final String TAG = "GeTuiIntentService";

	public GeTuiIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// 第三方回执调用接口
		boolean result = PushManager.getInstance().sendFeedbackMessage(context,
				taskid, messageid, 90001);
		// The receipt is sent before the payload is read, so it goes out even when parsing later
		// fails; its result only feeds this log line.
		Log.d(TAG, "call sendFeedbackMessage = "
				+ (result ? "success" : "failed"));

		Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid
				+ "\ntaskid = " + taskid + "\nmessageid = " + messageid
				+ "\npkg = " + pkg + "\ncid = " + cid);

		if (payload != null) {
			// Decoded with the platform default charset; the fields read below are type,
			// failureTime, title, msg and id.
			String data = new String(payload);
			Log.d(TAG, "receiver payload : " + data);
			try {
				// A parse failure yields an empty map, so every field read below is null and the
				// message takes the notification branch.
				Map<String, String> jsonMap =JsonObjectUtil.parseJSON2Map(data);
				
				// These locals are final so the anonymous Runnable below can capture them.
				final String msgType = jsonMap.get("type");
				final String failureTime = jsonMap.get("failureTime");
				final String title = jsonMap.get("title");
				final String msgStr = jsonMap.get("msg");
				String id = jsonMap.get("id");

				// Only the two broadcast types are spoken, and title and id are not used for them;
				// every other type, including a missing one, becomes a tray notification.
				if (REAL_TIME_BROADCAST.equals(msgType) || FIXED_BROADCAST.equals(msgType)) {
					// 将方法放到ui线程中运行
					Handler mainThread = new Handler(Looper.getMainLooper());
					Runnable voiceBroadcast = new Runnable() {
						@Override
						public void run() {
							// 播报
							new VoiceBroadcastPushMessageHandler().onMessage(
									msgType, failureTime, msgStr);
						}
					};
					// post returns at once, so the voice handler runs later on the main thread
					// after this callback has returned.
					mainThread.post(voiceBroadcast);
				} else {
					// 普通消息通知
					new SimpleNotification().notify(context, title, msgStr,
							msgType, id);
				}
			} catch (Exception e) {
				// Any exception from parsing or handling is printed and swallowed so the service
				// callback itself finishes.
				e.printStackTrace();
			}
		}

		Log.d(TAG,
				"----------------------------------------------------------------------------------------------");
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
		sendMessage(clientid, 1);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

		int action = cmdMessage.getAction();

		// Each action code selects the command-message subclass to cast to and the helper that
		// logs its result; codes not listed are only logged above.
		if (action == 10009) {
			setTagResult((SetTagCmdMessage) cmdMessage);
		} else if (action == 10010) {
			bindAliasResult((BindAliasCmdMessage) cmdMessage);
		} else if (action == 10011) {
			unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
		} else if (action == 10006) {
			feedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			GTNotificationMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		Log.d(TAG, "onNotificationMessageArrived -> " + "appid = " + appid
				+ "\ntaskid = " + taskid + "\nmessageid = " + messageid
				+ "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = "
				+ msg.getTitle() + "\ncontent = " + msg.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			GTNotificationMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		Log.d(TAG, "onNotificationMessageClicked -> " + "appid = " + appid
				+ "\ntaskid = " + taskid + "\nmessageid = " + messageid
				+ "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = "
				+ msg.getTitle() + "\ncontent = " + msg.getContent());
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		// Starts at the unknown-exception text so any code without a case keeps it;
		// Integer.valueOf throws NumberFormatException for a non-numeric code.
		int text = R.string.add_tag_unknown_exception;
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.add_tag_success;
			break;

		case 20001:
			text = R.string.add_tag_error_count;
			break;

		case 20002:
			text = R.string.add_tag_error_frequency;
			break;

		case 20003:
			text = R.string.add_tag_error_repeat;
			break;

		case 20004:
			text = R.string.add_tag_error_unbind;
			break;

		case 20005:
			text = R.string.add_tag_unknown_exception;
			break;

		case 20006:
			text = R.string.add_tag_error_null;
			break;

		case 20008:
			text = R.string.add_tag_error_not_online;
			break;

		case 20009:
			text = R.string.add_tag_error_black_list;
			break;

		case 20010:
			text = R.string.add_tag_error_exceed;
			break;

		default:
			break;
		}

		// The resource id is turned into text only for this log line; nothing is shown to the
		// user.
		Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = "
				+ getResources().getString(text));
	}

	private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
		String sn = bindAliasCmdMessage.getSn();
		String code = bindAliasCmdMessage.getCode();

		// Same pattern as setTagResult with alias codes; codes without a case keep the
		// unknown-exception text.
		int text = R.string.bind_alias_unknown_exception;
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.bind_alias_success;
			break;
		case 30001:
			text = R.string.bind_alias_error_frequency;
			break;
		case 30002:
			text = R.string.bind_alias_error_param_error;
			break;
		case 30003:
			text = R.string.bind_alias_error_request_filter;
			break;
		case 30005:
			text = R.string.bind_alias_error_cid_lost;
			break;
		case 30006:
			text = R.string.bind_alias_error_connect_lost;
			break;
		case 30007:
			text = R.string.bind_alias_error_alias_invalid;
			break;
		case 30008:
			text = R.string.bind_alias_error_sn_invalid;
			break;
		default:
			break;
		}

		Log.d(TAG, "bindAlias result sn = " + sn + ", code = " + code + ", text = "
				+ getResources().getString(text));
	}

	private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
		String sn = unBindAliasCmdMessage.getSn();
		String code = unBindAliasCmdMessage.getCode();

		// Mirrors bindAliasResult code for code, but picks the unbind strings.
		int text = R.string.unbind_alias_unknown_exception;
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.unbind_alias_success;
			break;
		case 30001:
			text = R.string.unbind_alias_error_frequency;
			break;
		case 30002:
			text = R.string.unbind_alias_error_param_error;
			break;
		case 30003:
			text = R.string.unbind_alias_error_request_filter;
			break;
		case 30005:
			text = R.string.unbind_alias_error_cid_lost;
			break;
		case 30006:
			text = R.string.unbind_alias_error_connect_lost;
			break;
		case 30007:
			text = R.string.unbind_alias_error_alias_invalid;
			break;
		case 30008:
			text = R.string.unbind_alias_error_sn_invalid;
			break;
		default:
			break;
		}

		Log.d(TAG, "unbindAlias result sn = " + sn + ", code = " + code
				+ ", text = " + getResources().getString(text));

	}

	private void sendMessage(String cid, int action) {
	}

	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		// A feedback result is only logged, field by field.
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid
				+ "\ntaskid = " + taskid + "\nactionid = " + actionid
				+ "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
				+ timestamp);
	}
}
