/*
 * Register request with header type 1. It ignores its payload and fills a RegisterBody with a
 * device fingerprint, AppStore app keys and device and build details. Packet.parse expects a
 * RegisterResponsePacket of type 1, and a push message is not accepted while that reply is
 * pending.
 */
package com.obretor.push.packet;

import com.obretor.message.PushUtil;
import com.obretor.push.AppStore;

final class RegisterRequestPacket extends Packet {

	// override from Packet

	@Override
	protected final Body createBody() {
		return new RegisterBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.RegisterRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		// set header
		initHeader((short) 1);

		// set body
		RegisterBody registerBody = new RegisterBody();
		this.body = registerBody;
		
		registerBody.deviceFingerprint = PushUtil
				.getDeviceFingerprint(AppStore.getContext());
		registerBody.appKeys = AppStore.getAppKeys();
		
		// The throw reaches Packet.create, which logs it and returns null, so no register packet
		// is produced without app keys.
		if (registerBody.appKeys == null || registerBody.appKeys.isEmpty()) {
			throw new RuntimeException("Cannot register, app list is empty!");
		}
			
		registerBody.operatorName = PushUtil.getOperatorName(AppStore.getContext());
		registerBody.osVersion = android.os.Build.VERSION.RELEASE;
		registerBody.brand = android.os.Build.BRAND;
		registerBody.model = android.os.Build.MODEL;
		registerBody.sdkVersion = "1.1.4 build 2156"; 
		registerBody.screenSize = PushUtil.getScreenSize(AppStore.getContext());
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
