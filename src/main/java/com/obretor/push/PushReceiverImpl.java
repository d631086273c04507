/*
 * Handles every broadcast the push client receives and routes it by action. For the generic
 * broadcast action it parses a PushCommand payload and sorts it into host commands (register, tag
 * changes), per-app commands served by the named package, sync commands from other packages, and
 * push display, relocation and click handling. Alarm, boot, connectivity and configure actions
 * mostly become service commands through CommandSender. AppStore holds the shared state (host
 * package, registered apps, suspension flags), so it is initialised before anything reads it.
 * Package removal elects a new host from the registered apps and unregisters the removed one.
 */
package com.obretor.push;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.obretor.message.PushMessage;
import com.obretor.message.PushUtil;
import com.obretor.plugin.IPushReceiver;
import com.obretor.push.packet.Body;
import com.obretor.push.packet.ClickMessage;
import com.obretor.util.NetDetail;
import com.obretor.util.NetworkType;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PushReceiverImpl implements IPushReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppStore must be initialised first because almost every branch below reads the host
        // package or registered apps from it.
        AppStore.init(context);
        String action = intent.getAction();
        PushUtil.log("obretor_receiver", "Receiver received action: " + action);
        if (action != null) {
            // Every non-null action is dispatched to PushUtil before the action-specific handling
            // below, unknown actions included.
            PushUtil.dispatchReceive(context, intent);
            if (action.equals("com.obretor.action.BROADCAST")) {
                String payload = intent.getStringExtra("com.obretor.PAYLOAD");
                if (payload != null) {
                    PushCommand cmd = new PushCommand();
                    // A payload that yields no command leaves command empty, and the broadcast is
                    // then ignored apart from the dispatch above.
                    cmd.parse(payload);
                    if (!TextUtils.isEmpty(cmd.command)) {
                        PushUtil.log("obretor_receiver", "Receiver received intent: " + cmd.toJson() + " Current package: " + context.getPackageName());

                        // Register and tag changes need the network and go through the host
                        // package; this block always returns, so later branches never see these
                        // commands.
                        boolean isHostCmd = cmd.command.equals("register") ||
                                cmd.command.equals("add_tag") ||
                                cmd.command.equals("delete_tag");
                        if (isHostCmd) {
                            // Without a connection the caller gets a result with error code 1 and
                            // nothing is forwarded.
                            if (PushUtil.getNetworkType(context) == NetworkType.NOT_CONNECTED) {
                                NetDetail nd = new NetDetail();
                                nd.command = cmd.command;
                                nd.packageName = cmd.packageName;
                                nd.errorCode = 1;
                                nd.message = "Network not available";
                                PushUtil.sendResult(context, nd);
                                return;
                            }
                            if (cmd.command.equals("register")) {
                                // A stored host that is no longer installed is cleared, so this
                                // registration can elect a new host.
                                String registeredPackage = AppStore.getHostPackage();
                                if (registeredPackage != null) {
                                    if (!PushUtil.isPackageInstalled(context, registeredPackage)) {
                                        AppStore.setHostPackage(null);
                                        registeredPackage = null;
                                    }
                                }
                                AppInfo ai = (AppInfo) cmd.body;
                                if (ai != null) {
                                    // This package becomes the new host only when no host is
                                    // recorded and the registering app is this package. Example:
                                    // no host stored and ai.packageName equal to the own package
                                    // gives isNewHost true, target this package and param "start".
                                    boolean isNewHost = registeredPackage == null && context.getPackageName().equals(ai.packageName);
                                    String targetPkg = isNewHost ? context.getPackageName() : registeredPackage;
                                    cmd.param = isNewHost ? "start" : null;
                                    if (context.getPackageName().equals(ai.packageName)) {
                                        // Uses the host as stored now, which is null if it was
                                        // cleared above.
                                        PushUtil.wakeUpApp(context, AppStore.getHostPackage());
                                        // Only the registering app saves its own AppInfo; other
                                        // packages receiving the same broadcast skip this.
                                        if (!AppStore.saveApp(ai)) {
                                            PushUtil.log("obretor_receiver", "saving app failed!");
                                        }
                                    }
                                    // Forwarded only by a package allowed to act: the new host,
                                    // any package while no host is known, or the host itself;
                                    // every other receiver drops it.
                                    if (isNewHost || registeredPackage == null || registeredPackage.equals(context.getPackageName())) {
                                        CommandSender.sendCommandTo(context, cmd, targetPkg);
                                    }
                                }
                            } else {
                                // With no host the tag command cannot be served and the caller
                                // gets error code 4; otherwise only the host forwards it.
                                if (AppStore.getHostPackage() == null) {
                                    NetDetail nd = new NetDetail();
                                    nd.command = cmd.command;
                                    nd.errorCode = 4;
                                    nd.message = "Unregister error";
                                    nd.packageName = cmd.packageName;
                                    PushUtil.sendResult(context, nd);
                                } else if (context.getPackageName().equals(AppStore.getHostPackage())) {
                                    CommandSender.sendCommand(context, cmd);
                                }
                            }
                            return;
                        }

                        // These commands are served locally and only by the package they name, so
                        // every other receiver of the broadcast ignores them.
                        boolean isNotHostCmd = !TextUtils.isEmpty(cmd.packageName) &&
                                cmd.packageName.equals(context.getPackageName()) &&
                                (cmd.command.equals("list_tag") ||
                                cmd.command.equals("is_suspended") ||
                                cmd.command.equals("suspend_push") ||
                                cmd.command.equals("resume_push") ||
                                cmd.command.equals("enable_stat") ||
                                cmd.command.equals("disable_stat"));
                        if (isNotHostCmd) {
                            if (context.getPackageName().equals(cmd.packageName)) {
                                // An app that never registered gets an unregister error instead of
                                // a result, whatever the command.
                                if (AppStore.getApp(cmd.packageName) == null) {
                                    PushUtil.sendUnregisterError(context, cmd.packageName, cmd.command);
                                } else if (cmd.command.equals("suspend_push")) {
                                    AppStore.suspendPush(cmd.packageName);
                                    NetDetail nd = new NetDetail();
                                    nd.command = "suspend_push";
                                    nd.packageName = cmd.packageName;
                                    PushUtil.sendResult(context, nd);
                                } else if (cmd.command.equals("resume_push")) {
                                    AppStore.resumePush(cmd.packageName);
                                    NetDetail nd = new NetDetail();
                                    nd.command = "resume_push";
                                    nd.packageName = cmd.packageName;
                                    PushUtil.sendResult(context, nd);
                                } else if (cmd.command.equals("is_suspended")) {
                                    NetDetail nd = new NetDetail();
                                    nd.command = "is_suspended";
                                    nd.packageName = cmd.packageName;
                                    nd.result = AppStore.isPushSuspended(cmd.packageName) ? "true" : "false";
                                    PushUtil.sendResult(context, nd);
                                } else if (cmd.command.equals("list_tag")) {
                                    NetDetail nd = new NetDetail();
                                    nd.command = "list_tag";
                                    nd.packageName = cmd.packageName;
                                    // Stays null when the app has no tags.
                                    HashSet tags = null;
                                    // Tags are copied into a fresh set before serialising, so the
                                    // result does not hold the stored set.
                                    HashSet allTags = new HashSet();
                                    AppInfo app = AppStore.getApp(cmd.packageName);
                                    if (app != null && app.tags != null) {
                                        allTags.addAll(app.tags);
                                        tags = allTags;
                                    }
                                    nd.result = PushUtil.shortSetToJson(tags);
                                    PushUtil.sendResult(context, nd);
                                } else if (cmd.command.equals("enable_stat")) {
                                    // The service is restarted only when the setting actually
                                    // changes; the result is sent either way, always "true" here
                                    // and "false" for disable.
                                    if (!PushUtil.isStatEnabled(context)) {
                                        PushUtil.setStatEnabled(context, true);
                                        CommandSender.sendToService(context, "restart_service");
                                    }
                                    NetDetail nd = new NetDetail();
                                    nd.command = "enable_stat";
                                    nd.packageName = cmd.packageName;
                                    nd.result = "true";
                                    PushUtil.sendResult(context, nd);
                                } else if (cmd.command.equals("disable_stat")) {
                                    if (PushUtil.isStatEnabled(context)) {
                                        PushUtil.setStatEnabled(context, false);
                                        CommandSender.sendToService(context, "restart_service");
                                    }
                                    NetDetail nd = new NetDetail();
                                    nd.command = "disable_stat";
                                    nd.packageName = cmd.packageName;
                                    nd.result = "false";
                                    PushUtil.sendResult(context, nd);
                                }
                            }
                            return;
                        }

                        // Sync commands are handled only by packages other than the one named in
                        // the command.
                        boolean isInternalCmd = cmd.command.equals("sync_service_data") ||
                                cmd.command.equals("sync_requests");
                        if (isInternalCmd) {
                            if (!context.getPackageName().equals(cmd.packageName)) {
                                if (cmd.command.equals("sync_service_data")) {
                                    if (cmd.param != null) {
                                        String pushService = cmd.param;
                                        String appPackage = AppStore.getContext().getPackageName();
                                        // Suspension is read before the update and applied again
                                        // when the update changed rows, so the app stays suspended
                                        // across the sync.
                                        boolean isSuspended = AppStore.isPushSuspended(appPackage);
                                        // The synced data goes to this package's own content
                                        // provider at the /json path, with cmd.param passed as the
                                        // selection string.
                                        Uri data = Uri.parse("content://" + PushCallbackImpl.getAuthority(AppStore.getContext()) + "/json");
                                        int cnt = AppStore.getContext().getContentResolver().update(data, null, pushService, null);
                                        if (cnt > 0 && isSuspended) AppStore.suspendPush(appPackage);
                                    }
                                } else if (cmd.command.equals("sync_requests")) {
                                    if (cmd.param != null) PushUtil.restoreRequests(cmd.param);
                                }
                            }
                            return;
                        }

                        if (cmd.command.equals("push")) {
                            // A suspended app still receives the push, but it is only logged, not
                            // shown.
                            if (AppStore.isPushSuspended(context.getPackageName())) {
                                PushUtil.log("obretor_receiver", "App push is suspended, do not show it. " + cmd.body.toJson());
                            } else {
                                PushUtil.showNotification((ClickMessage) cmd.body, context);
                            }
                        } else if (cmd.command.equals("relocate_service")) {
                            // Without param the service is simply started; with param (the removed
                            // package, as the package-removed branch below sets it) this package
                            // sends itself an unregister command.
                            if (cmd.param == null) {
                                CommandSender.startService(context, "start");
                            } else {
                                cmd.command = "unregister";
                                cmd.packageName = context.getPackageName();
                                cmd.body = null;
                                CommandSender.sendCommandTo(context, cmd, context.getPackageName());
                            }
                        } else if (cmd.command.equals("intercept_push") &&
                                cmd.packageName.equals(context.getPackageName())) {
                            // Handled only by the package named in the command: it launches the
                            // push action, informs the app through a CLICK broadcast, then reports
                            // back as a "click" command.
                            ClickMessage msg = (ClickMessage) cmd.body;
                            launchPushAction(msg, context);
                            // Broadcast the click to the target app.
                            String target = cmd.packageName;
                            String message = msg.message;
                            Intent clickIntent = new Intent("com.obretor.action.notification.CLICK");
                            if (target == null) {
                                throw new RuntimeException("no target to send");
                            }
                            // The raw message is parsed and serialised again with PushMessage
                            // before it is put on the intent.
                            PushMessage pushMessage = new PushMessage();
                            pushMessage.parse(message);
                            clickIntent.setPackage(target);
                            clickIntent.putExtra("com.obretor.MESSAGE", pushMessage.toJson());
                            context.sendBroadcast(clickIntent);
                            // The same command object is reused, so the click report carries the
                            // original body.
                            cmd.command = "click";
                            cmd.packageName = context.getPackageName();
                            CommandSender.sendCommand(context, cmd);
                        }
                    }
                }
            } else if (action.equals("com.obretor.action.STAT_ALARM")) {
                // Alarm actions map one to one onto service commands; only the stat alarm starts
                // the service instead of sending to it.
                CommandSender.startService(context, "log_statistics");
            } else if (action.equals("com.obretor.action.WAKEUP_ALARM")) {
                CommandSender.sendToService(context, "wake_up_alarm");
            } else if (action.equals("com.obretor.action.RETRY_CONNECT_ALARM")) {
                CommandSender.sendToService(context, "retry_connect");
            } else if (action.equals("com.obretor.action.KILL_ALARM")) {
                CommandSender.sendToService(context, "restart_service");
            } else if (action.equals("com.obretor.action.CONFIGURE")) {
                String config = intent.getStringExtra("configure");
                PushUtil.log("obretor_receiver", "config is: " + config);
                if (config != null) {
                    ConfigMessage msg = new ConfigMessage();
                    msg.parse(config);
                    if (!TextUtils.isEmpty(msg.command)) {
                        // Command and param arrive Base64 encoded and encrypted; param is
                        // decrypted only when command decoded to non-empty bytes, otherwise the
                        // values are used as received.
                        byte[] data = Base64.decode(msg.command, Base64.DEFAULT);
                        if (data != null && data.length != 0) {
                            msg.command = PushUtil.rsaDecrypt(data);
                            if (!TextUtils.isEmpty(msg.param)) {
                                data = Base64.decode(msg.param, Base64.DEFAULT);
                                if (data != null && data.length != 0) {
                                    msg.param = PushUtil.rsaDecrypt(data);
                                }
                            }
                        }
                    }

                    PushUtil.log("obretor_receiver", "Cmd is: " + msg.command + " Param is: " + msg.param);
                    // Only the host starts the statistics upload for this config command.
                    if ("send_stat".equals(msg.command) && isHostPackage(context.getPackageName())) {
                        CommandSender.startService(context, "log_statistics");
                    }
                }
            } else if (action.equals("com.obretor.action.PICKUP")) {
                if (isHostPackage(context.getPackageName())) {
                    CommandSender.startService(context, "start");
                }
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // After boot every package starts the service, not just the host.
                CommandSender.startService(context, "start");
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only the host pauses or resumes its worker on connectivity changes.
                if (isHostPackage(context.getPackageName())) {
                    if (PushUtil.getNetworkType(context) == NetworkType.NOT_CONNECTED) {
                        CommandSender.sendToService(context, "suspend_worker");
                    } else {
                        CommandSender.sendToService(context, "resume_worker");
                    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // A replacing removal (an update of the same package) omits the param, so
                // relocation only restarts the service and the app is not unregistered.
                boolean replaceMode = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                Uri data = intent.getData();
                String removePackage = data.getSchemeSpecificPart();
                // If the removed package was the host, a new host is chosen among the other
                // registered apps and told to take over the service.
                if (isHostPackage(removePackage)) {
                    String pkg = findHostPackage(removePackage);
                    if (pkg != null) {
                        AppStore.setHostPackage(pkg);
                        PushCommand cmd = new PushCommand();
                        cmd.command = "relocate_service";
                        if (!replaceMode) {
                            cmd.param = removePackage;
                        }
                        cmd.packageName = context.getPackageName();
                        CommandSender.startServiceAt(context, cmd, pkg);
                    }
                }

                // App has been removed, send an unregister command for it.
                if (!replaceMode) {
                    // Only the host unregisters the removed app, and only if it was registered.
                    if (isHostPackage(context.getPackageName())) {
                        if (AppStore.getApp(removePackage) != null) {
                            PushCommand cmd = new PushCommand();
                            cmd.command = "unregister";
                            cmd.packageName = context.getPackageName();
                            cmd.param = removePackage;
                            CommandSender.sendCommand(context, cmd);
                        }
                    }
                }
            } else {
                PushUtil.log("obretor_receiver", "Received unknown action:" + action);
            }
        }
    }

    /**
     * False whenever no host is recorded, and a null packageName never matches.
     */
    private static boolean isHostPackage(String packageName) {
        return AppStore.getHostPackage() != null && AppStore.getHostPackage().equals(packageName);
    }

    /**
     * Opens what the push asks for, checked in order: the app's launch intent, then a URL view,
     * then an intent URI. A push with no content or an unparsable intent URI opens nothing, and
     * start failures are only logged.
     */
    private static void launchPushAction(ClickMessage msg, Context context) {
        if (msg == null) return;

        PushMessage ps = new PushMessage();
        ps.parse(msg.message);
        if (ps.content != null) {
            Intent intent = null;
            if (ps.openApp) {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            } else if (ps.openUrl != null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ps.openUrl));
            } else if (!TextUtils.isEmpty(ps.openIntent)) {
                try {
                    intent = Intent.parseUri(ps.openIntent, 0);
                } catch (URISyntaxException e) {
                    PushUtil.logException(e);
                }
            }
            if (intent != null) {
                try {
                    // NEW_TASK is required because the activity is started from a receiver
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    PushUtil.logException(e);
                }
            }
        }
    }

    /**
     * Returns the installed registered app with the highest priority other than excludePackage, or
     * null. Priority must be above zero to be chosen, and because of the strict comparison the
     * first app in HostComparator order wins a tie. Example: priorities 3, 5, 5 in that order
     * return the first app with 5.
     */
    private String findHostPackage(String excludePackage) {
        String result = null;
        List<Body> apps = AppStore.getApps();
        if (apps != null) {
            Collections.sort(apps, new HostComparator(this));
            // Pick the installed app with the highest priority; drop apps no longer installed.
            int maxPriority = 0;
            for (Body body : apps) {
                // A bad entry, such as one that is not an AppInfo, is logged and skipped rather
                // than ending the search.
                try {
                    AppInfo ai = (AppInfo) body;
                    if (!ai.packageName.equals(excludePackage)) {
                        if (!PushUtil.isPackageInstalled(AppStore.getContext(), ai.packageName)) {
                            AppStore.removeApp(ai.packageName);
                            continue;
                        }
                        if (ai.priority > maxPriority) {
                            maxPriority = ai.priority;
                            result = ai.packageName;
                        }
                    }
                } catch (Exception e) {
                    PushUtil.logException(e);
                }
            }
            PushUtil.log("obretor_receiver", "found host: " + result);
        }
        return result;
    }
}
