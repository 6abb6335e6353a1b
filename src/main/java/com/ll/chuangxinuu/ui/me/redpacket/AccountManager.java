package com.ll.chuangxinuu.ui.me.redpacket;

/**
 * Stand-in for the app's sign-in service, which this code lacks: signIn records the signed-in
 * user and the app server's base address (such as "http://127.0.0.1:8092/"), and the app
 * server's urls are made from that address.
 */
public class AccountManager {
    private static final User self = new User();
    private static final Config config = new Config();

    public static class User {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }

    public static class Config {
        public String sendMucRedPacketUrl;
    }

    public static void signIn(String userId, String apiUrl) {
        self.userId = userId;
        config.sendMucRedPacketUrl = apiUrl + "redPacket/sendMucRedPacket";
    }

    public static User getSelf() {
        return self;
    }

    public static boolean isLoggedIn() {
        return self.userId != null;
    }

    public static Config getConfig() {
        return config;
    }
}
