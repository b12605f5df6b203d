package app.config;

import com.zenvira.tellalix.App;

import app.util.BuildFlags;

/**
 * Fixed server URLs, byte values and key names. Fields are assigned once, in textual order, when
 * the class is first loaded.
 */
public class TransferConfig {
    /** The backend; the system property tellalix.server points the app at another one. */
    public static String baseHost = System.getProperty("tellalix.server", " https://server.example/");
    /**
     * Derived URLs copy baseHost's value at class load, so reassigning baseHost later leaves
     * tellalixApiBase and every URL below unchanged.
     */
    public static String tellalixApiBase = baseHost + "tellalix/api/";
    public static String transferPathPrefix = "T/";

    /**
     * Each transfer URL is tellalixApiBase + "T/" + a file name. For example, authPhpUrl ends in
     * "tellalix/api/T/auth.php".
     */
    public static String authPhpUrl = tellalixApiBase + transferPathPrefix + "auth.php";
    public static String transferEstimationUrl = tellalixApiBase + transferPathPrefix + "transfer_estimation.php";

    static {
        String authAutoUrl = tellalixApiBase + transferPathPrefix + "auth_auto.php";
    }
    public static final String permissionAdsUrl = tellalixApiBase + transferPathPrefix + "permission_ads.php";
    public static String inappUsersUrl = tellalixApiBase + transferPathPrefix + "inapp_users.php";
    /**
     * Returns the same strings as OneTimeTransferNames. BlackBerry gets the short id and every
     * other device the dotted one.
     */
    public static String getIapProductName() {
        if (AppUtils.isBlackBerry()) {
            return "onetimetransfer";
        } else {
            return "com.tellalix.iap.onetimetransfer";
        }
    }
    public static String productIdUrl = tellalixApiBase + transferPathPrefix + "getProductId.php";
    public static String errorLogsUrl = tellalixApiBase + transferPathPrefix + "tellalix_error_logs.php";
    public static String logEventUrl = tellalixApiBase + transferPathPrefix + "log_event.php";
    public static String getOneTimeTransferName(){
        return OneTimeTransferNames.getOneTimeTransferName();
    }
//fileSharing service
    //file sharing URL
    public static String fileSharingApiBase = baseHost + "file-sharing/api/";
    /**
     * The flag is read once at class load, so changing it at runtime does not move these URLs.
     * When on, receiveUrl ends in "file-sharing/api/receive.php"; when off, it ends in
     * "tellalix/api/T/receive.php". These fields must stay below fileSharingApiBase, since a
     * forward reference by simple name in a static initializer does not compile.
     */
    public static final String connectionActivationCodeUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "connection_activation_code.php";
    /**
     * channelUrl and connectUrl stay on the "T/" path whatever the flag says.
     */
    public static final String channelUrl = (tellalixApiBase + transferPathPrefix) + "channel.php";
    public static final String connectUrl = tellalixApiBase + transferPathPrefix + "connect.php";
    public static final String receiveUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "receive.php";
    public static final String connectPollingUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "connect_polling.php";
    public static final String approvalPollingUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "approval_polling.php";
    public static final String transferUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "transfer.php";
    public static final String disconnectUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "disconnect.php";
    public static final String transferFileUploadUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "transfer_fileupload.php";
    public static final String transferFileDeleteUrl = (BuildFlags.isFileSharingEnabled() ? fileSharingApiBase : (tellalixApiBase + transferPathPrefix)) + "transfer_filedelete.php";
    public static String userTransferUrl = tellalixApiBase + transferPathPrefix + "user_transfer_new.php";

    public static String transferDetailsUrl = tellalixApiBase + transferPathPrefix + "transfer_details.php";
    public static String authRefundUrl = tellalixApiBase + transferPathPrefix + "auth_refund.php";

    // PUSH NOTIFICATION URLS
    public static String receivePathPrefix = "R/";
    /**
     * Push URLs use "R/" instead of "T/", e.g. tellalixApiBase + "R/push_notification_history.php".
     * receivePathPrefix must stay declared above them.
     */
    public static final String pushVerificationUrl = tellalixApiBase + receivePathPrefix + "push_notification_verification.php";
    public static final String pushConfirmationUrl = tellalixApiBase + receivePathPrefix + "push_notification_confirmation.php";
    public static final String registerPushUrl = tellalixApiBase + receivePathPrefix + "register_push_notification.php";
    public static final String pushHistoryUrl = tellalixApiBase + receivePathPrefix + "push_notification_history.php";
    public static final String transferConfirmationUrl = tellalixApiBase + receivePathPrefix + "transfer_Confirmation.php";

    // CONSTANTS
        // package name
        public static String packageName="com.aomata.tellalix";
        public static String settingsPackageName="com.aomata.tellalix.settings";
        /**
         * 6 * 1024 * 1024 = 6291456 bytes, i.e. 6 MiB.
         */
        public static int bufferSize=6291456;
        /**
         * 10000 ms is 10 seconds.
         */
        public static int timeoutMs=10000;
        /**
         * These are non-final fields, not compile-time constants, so they cannot be switch case
         * labels and any caller may reassign them.
         */
        public static int code5563=5563;
        public static int code5564=5564;
        public static int code5565=5565;
        public static int code5566=5566;
        public static int code5552=5552;
        public static int code5553=5553;
        public static int code5554=5554;

        public static int code10=10;

        // NUMBERS (CONST)
        public static byte byteConst48 = 48; // 0x30
        public static byte byteConst49 = 49; // 0x31
        public static byte byteConst50 = 50; // 0x32
        public static byte byteConst51 = 51; // 0x33
        public static byte byteConst52 = 52; // 0x34
        public static byte byteConst53 = 53; // 0x35
        public static byte byteConst54 = 54; // 0x36
        public static byte byteConst55 = 55; // 0x37
        public static byte byteConst56 = 56; // 0x38
        public static byte byteConst57 = 57; // 0x39

        // SYMBOLS (CONST)
        public static byte byteConst58 = 58; // 0x3A
        public static byte byteConst59 = 59; // 0x3B
        public static byte byteConst60 = 60; // 0x3C
        public static byte byteConst61 = 61; // 0x3D
        public static byte byteConst62 = 62; // 0x3E
        public static byte byteConst63 = 63; // 0x3F
        public static byte byteConst64 = 64; // 0x40

        // LETTERS UPPERCASE (CONST)
        public static byte byteConst65 = 65; // 0x41
        public static byte byteConst66 = 66; // 0x42
        public static byte byteConst67 = 67; // 0x43
        public static byte byteConst68 = 68; // 0x44
        public static byte byteConst69 = 69; // 0x45
        public static byte byteConst70 = 70; // 0x46
        public static byte byteConst71 = 71; // 0x47
        public static byte byteConst72 = 72; // 0x48
        public static byte byteConst73 = 73; // 0x49
        public static byte byteConst74 = 74; // 0x4A
        public static byte byteConst75 = 75; // 0x4B
        public static byte byteConst76 = 76; // 0x4C
        public static byte byteConst77 = 77; // 0x4D
        public static byte byteConst78 = 78; // 0x4E
        public static byte byteConst79 = 79; // 0x4F
        public static byte byteConst80 = 80; // 0x50

        // LETTERS continued (CONST)
        public static byte byteConst82 = 82; // 0x52
        public static byte byteConst83 = 83; // 0x53
        public static byte byteConst84 = 84; // 0x54
        public static byte byteConst85 = 85; // 0x55
        public static byte byteConst86 = 86; // 0x56
        public static byte byteConst87 = 87; // 0x57
        public static byte byteConst88 = 88; // 0x58
        public static byte byteConst89 = 89; // 0x59
        public static byte byteConst90 = 90; // 0x5A

        // SYMBOLS continued (CONST)
        public static byte byteConst91 = 91; // 0x5B
        public static byte byteConst92 = 92; // 0x5C
        public static byte byteConst93 = 93; // 0x5D
        public static byte byteConst94 = 94; // 0x5E
        /**
         * A Java byte holds -128..127, so 0xF2 (242) is written as 242 - 256 = -14.
         * byteConstNeg142 holds the same value.
         */
        public static byte byteConstNeg14 = -14; // 0xF2

        // LETTERS LOWERCASE (CONST)
        public static byte byteConst95 = 95;  // 0x5F (underscore)
        public static byte byteConst96 = 96;  // 0x60
        public static byte byteConst32 = 32; // 0x20
        public static byte byteConst97 = 97; // 0x61
        public static byte byteConst98 = 98; // 0x62
        public static byte byteConst99 = 99; // 0x63
        public static byte byteConst100 = 100; // 0x64
        public static byte byteConst101 = 101; // 0x65
        public static byte byteConst102 = 102; // 0x66
        public static byte byteConst103 = 103; // 0x67
        public static byte byteConst104 = 104; // 0x68
        public static byte byteConst105 = 105; // 0x69
        public static byte byteConst106 = 106; // 0x6A
        public static byte byteConst107 = 107; // 0x6B
        public static byte byteConst108 = 108; // 0x6C
        public static byte byteConst109 = 109; // 0x6D
        public static byte byteConst110 = 110; // 0x6E
        public static byte byteConst111 = 111; // 0x6F
        public static byte byteConst112 = 112; // 0x70
        public static byte byteConst113 = 113; // 0x71
        public static byte byteConst114 = 114; // 0x72
        public static byte byteConst115 = 115; // 0x73
        public static byte byteConst116 = 116; // 0x74
        public static byte byteConst117 = 117; // 0x75
        public static byte byteConst118 = 118; // 0x76
        public static byte byteConst119 = 119; // 0x77
        public static byte byteConst120 = 120; // 0x78
        public static byte byteConst121 = 121; // 0x79

        // SYMBOLS continued (CONST)
        public static byte byteConst122 = 122; // 0x7A
        public static byte byteConst123 = 123; // 0x7B
        public static byte byteConst124 = 124; // 0x7C
        public static byte byteConst125 = 125; // 0x7D
        public static byte byteConst126 = 126; // 0x7E

    /**
     * Same value as byteConst32.
     */
    public static byte byteConst32Alt = 32; //    " "
    public static byte byteConst33 = 33;  //    "!"
    public static byte byteConst34 = 34;  //    "\""
    public static byte byteConst35 = 35;  //    "#"
    public static byte byteConst36 = 36;  //    "$"
    public static byte byteConst37 = 37;  //    "%"

    public static byte byteConst40 = 40;  //    "("
    public static byte byteConst41 = 41;  //    ")"
    public static byte byteConst42 = 42;  //    "*"
    public static byte byteConst43 = 43;  //    "+"
    public static byte byteConst44 = 44;  //    ","
    public static byte byteConst45 = 45;  //    "-"
    public static byte byteConst46 = 46;  //    "."

    public static byte byteConst1 = 1;  //    SOH
    public static byte byteConst2 = 2;  //    STX
    public static byte byteConst3 = 3;  //    ETX
    public static byte byteConst4 = 4;  //    EOT
    public static byte byteConst5 = 5;  //    ENQ

    public static byte byteConst8 = 8;   //   BS
    public static byte byteConst9 = 9;   //   HT
    public static byte byteConst10 = 10; //   LF
    public static byte byteConst11 = 11; //   VT
    public static byte byteConst12 = 12; //   FF

    public static byte byteConst14 = 14; //   SO
    public static byte byteConst15 = 15; //   SI

    public static byte byteConst16 = 16; //   DLE
    public static byte byteConst17 = 17; //   DC1
    public static byte byteConst18 = 18; //   DC2
    public static byte byteConst19 = 19; //   DC3
    public static byte byteConst20 = 20; //   DC4

    public static byte byteConst21 = 21; //   NAK
    public static byte byteConst22 = 22; //   SYN
    public static byte byteConst23 = 23; //   ETB
    public static byte byteConst24 = 24; //   CAN
    public static byte byteConst25 = 25; //   EM

    public static byte byteConst26 = 26; //   SUB

    /**
     * Bytes above 0x7F are written as value - 256, e.g. 0xFB = 251 - 256 = -5.
     */
    public static byte byteConstNeg1 = -1; // FF
    public static byte byteConstNeg2 = -2; // FE
    public static byte byteConstNeg3 = -3; // FD
    public static byte byteConstNeg4 = -4; // FC
    public static byte byteConstNeg5 = -5; // FB

    public static byte byteConstNeg11 = -11; // F5
    public static byte byteConstNeg12 = -12; // F4
    public static byte byteConstNeg142 = -14;// F2

    // common
        public static String deviceUdidKey = "deviceUDID";
        public static String dtArrayKey = "DTArray";

    // resume
        public static String isPausedKey = "isPaused";
        public static String pausedAsTargetKey = "pausedAsTarget";
        public static String pausedDeviceIdKey = "pausedDeviceID";
        /**
         * Keys are matched case-sensitively and mix cases ("PausedViaDisconnection" vs
         * "pausedDeviceID"), so copy the text exactly.
         */
        public static String pausedViaDisconnectionKey = "PausedViaDisconnection";

        public static String lastAssetBytesSentKey = "lastAssetBytesSent";
        public static String lastAssetFileNameKey = "lastAssetFileName";
        public static String lastAssetFilePathKey = "lastAssetFilePath";
        public static String pausedAssetFileNameKey = "pausedAssetFileName";
        public static String pausedAssetFilePathKey ="pausedAssetFilePath";
        public static String pausedAssetBytesSentKey = "pausedAssetBytesSent";

    // receive
        // restore sms
        public static String smsAppRestoreNeededKey = "SMSAppRestoreNeeded";
        public static String smsDefaultAppPackageKey = "SMSDefaultAppPackage";

    // push
        static {
            String gcm_msg = App.getContext().getPackageName()+".gcm.Message";
        }
        /**
         * Not final, like the codes above, so these cannot be case labels.
         */
        public static int state1 = 1;
        public static int state2 = 2;
        public static int state3 = 3;
        public static int state4 = 4;
        public static int state5 = 5;
        public static int state6 = 6;
        public static int state7 = 7;
        public static int state8 = 8;
        public static int state9 = 9;

    /**
     * "wp8" is a prefix of "wp8.1", so a startsWith check on platformWp8 also matches wp8.1.
     * Compare with equals.
     */
    public static String platformWp8="wp8" ;
    public static String platformWp81="wp8.1";

    /**
     * Same two's-complement rule: -6 is 0xFA and -9 is 0xF7.
     */
    public static byte byteConstNeg6=-6;
    public static byte byteConstNeg7=-7;
    public static byte byteConstNeg8=-8;
    public static byte byteConstNeg9=-9;

    public static String hashMapTimeCalculationKey = "HashMapTimeCalculation";
    public static String capabilityResumeListKey="CapabilityResumeList";
    public static String selectedExtensionsKey="selectedExtensions";
    public static String timeCalculationObjectKey="TimeCalculationObject";

    /**
     * -10 is 0xF6, -15 is 0xF1, -16 is 0xF0, -17 is 0xEF and -18 is 0xEE.
     */
    public static byte byteConstNeg10=-10;
    public static byte byteConstNeg15=-15;
    public static byte byteConstNeg16=-16;
    public static byte byteConstNeg17=-17;
    public static byte byteConstNeg18=-18;

    // The app's own preference file, and keys and codes kept in it
    public static final String PREFS_NAME = "TellaLixPrefs";
    public static String androidIdKey = "androidID";
    public static String pendingTransferStateKey = "pendingTransferState";
    public static String pendingTransferTimeKey = "pendingTransferTime";
    public static String restoredStateKey = "restoredTransferState";
    public static String restoredTimeKey = "restoredTransferTime";
    /** The relay request whose reply carries the channel's device name (channel registration). */
    public static int deviceNameRequestCode = 1;
    /** Type byte of a UDP discovery announce ('A'); 76 ('L') is the leave message. */
    public static byte discoveryAnnounce = 65;

    /**
     * Always returns false.
     */
    public static boolean isFlagEnabled() {
        return false;
    }
}
