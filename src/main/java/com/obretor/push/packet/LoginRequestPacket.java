/*
 * Login request with header type 2. It ignores its payload and fills a LoginBody from AppStore
 * state and device and build details. Packet.parse expects a LoginResponsePacket of type 2, and
 * while it waits for that reply a type-3 push message is rejected, not accepted.
 */
package com.obretor.push.packet;

import com.obretor.message.PushUtil;
import com.obretor.push.AppStore;

final class LoginRequestPacket extends Packet {

	// override from Packet

	@Override
	protected final Body createBody() {
		return new LoginBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.LoginRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		// The header is built first, so a sequence number is used up even when the app-key check
		// below throws.
		initHeader((short) 2);

		LoginBody body = new LoginBody();
		this.body = body;

		body.deviceFingerprint = PushUtil.getDeviceFingerprint(AppStore
				.getContext());
		body.channelId = AppStore.getChannelId();
		body.networkType = PushUtil
				.getNetworkTypeOrdinal(AppStore.getContext());
		body.userId = AppStore.getUserId();
		body.token = AppStore.getToken();
		body.clientKey = AppStore.getClientKey();
		body.appKeys = AppStore.getAppKeys();
		
		// The exception reaches Packet.create, which logs it and returns null instead of a packet.
		if (body.appKeys == null || body.appKeys.isEmpty()) {
			throw new RuntimeException("Cannot login, app list is empty!");
		}
		
		body.operatorName = PushUtil.getOperatorName(AppStore.getContext());
		body.osVersion = android.os.Build.VERSION.RELEASE;
		body.brand = android.os.Build.BRAND;
		body.model = android.os.Build.MODEL;
		body.sdkVersion = "1.1.4 build 2156";
		body.screenSize = PushUtil.getScreenSize(AppStore.getContext());
		
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
