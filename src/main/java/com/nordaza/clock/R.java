package com.nordaza.clock;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background = 2131034141;
        public static int black = 2131034146;
        public static int card = 2131034157;
        public static int card_soft = 2131034158;
        public static int danger = 2131034163;
        public static int field = 2131034208;
        public static int primary = 2131034839;
        public static int primary_blue = 2131034840;
        public static int success = 2131034855;
        public static int text_muted = 2131034862;
        public static int text_primary = 2131034863;
        public static int text_secondary = 2131034864;
        public static int warning = 2131034867;
        public static int white = 2131034868;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_alarm_card = 2131165305;
    }

    public static final class id {
        private id() {}

        public static int alarmListContainer = 2131230791;
        public static int btnAddAlarm = 2131230819;
        public static int btnDeleteAlarm = 2131230820;
        public static int btnForest = 2131230821;
        public static int btnGoodClose = 2131230822;
        public static int btnNight = 2131230823;
        public static int btnOneTime = 2131230824;
        public static int btnPickCustomSound = 2131230825;
        public static int btnPickTime = 2131230826;
        public static int btnPreviewSound = 2131230827;
        public static int btnRain = 2131230828;
        public static int btnSaveAlarm = 2131230829;
        public static int btnSleepMode = 2131230830;
        public static int btnSnooze = 2131230831;
        public static int btnStopPreview = 2131230832;
        public static int btnStopSleep = 2131230833;
        public static int btnSystemStatus = 2131230834;
        public static int btnTimer15 = 2131230835;
        public static int btnTimer30 = 2131230836;
        public static int btnTimer60 = 2131230837;
        public static int btnWhiteNoise = 2131230838;
        public static int btnWind = 2131230839;
        public static int cardMissionMath = 2131230844;
        public static int cardMissionMemory = 2131230845;
        public static int cardMissionNone = 2131230846;
        public static int cardMissionShake = 2131230847;
        public static int cardMissionTap = 2131230848;
        public static int cardMissionWalk = 2131230849;
        public static int checkExtremeMode = 2131230859;
        public static int checkFri = 2131230860;
        public static int checkMon = 2131230861;
        public static int checkProgressiveVolume = 2131230862;
        public static int checkSat = 2131230863;
        public static int checkSun = 2131230864;
        public static int checkThu = 2131230865;
        public static int checkTue = 2131230866;
        public static int checkVibrate = 2131230867;
        public static int checkWed = 2131230868;
        public static int edtAlarmLabel = 2131230931;
        public static int edtMathAnswer = 2131230932;
        public static int heroNextAlarmCard = 2131230968;
        public static int ringCard = 2131231125;
        public static int slideArea = 2131231161;
        public static int slideKnob = 2131231162;
        public static int slideTarget = 2131231163;
        public static int spinnerTone = 2131231171;
        public static int sunriseGlow = 2131231192;
        public static int switchActiva = 2131231194;
        public static int txtAlarmRingingLabel = 2131231241;
        public static int txtAlarmRingingSubtitle = 2131231242;
        public static int txtAlarmRingingTime = 2131231243;
        public static int txtAlarmRingingTitle = 2131231244;
        public static int txtDetalles = 2131231245;
        public static int txtEmpty = 2131231246;
        public static int txtEstado = 2131231247;
        public static int txtEtiqueta = 2131231248;
        public static int txtGoodStats = 2131231249;
        public static int txtGoodSubtitle = 2131231250;
        public static int txtGoodTitle = 2131231251;
        public static int txtHeaderBack = 2131231252;
        public static int txtHora = 2131231253;
        public static int txtMainSubtitle = 2131231254;
        public static int txtMainTitle = 2131231255;
        public static int txtMathQuestion = 2131231256;
        public static int txtMissionLabel = 2131231257;
        public static int txtMissionSummary = 2131231258;
        public static int txtNextAlarmCountdown = 2131231259;
        public static int txtNextAlarmInfo = 2131231260;
        public static int txtNextAlarmTime = 2131231261;
        public static int txtProxima = 2131231262;
        public static int txtRepeatSummary = 2131231263;
        public static int txtSelectedSound = 2131231264;
        public static int txtSelectedTime = 2131231265;
        public static int txtSleepTimer = 2131231266;
        public static int txtSleepTitle = 2131231267;
        public static int txtSlideHint = 2131231268;
        public static int txtTargetLabel = 2131231269;
        public static int widgetInfo = 2131231285;
        public static int widgetRoot = 2131231286;
        public static int widgetTime = 2131231287;
        public static int widgetTitle = 2131231288;
    }

    public static final class layout {
        private layout() {}

        public static int activity_add_alarm = 2131427356;
        public static int activity_alarm_ring = 2131427357;
        public static int activity_good_morning = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_sleep_mode = 2131427360;
        public static int item_alarm = 2131427379;
        public static int widget_moni_alarm = 2131427441;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
    }

    public static final class raw {
        private raw() {}

        public static int bosque = 2131689472;
        public static int clasico = 2131689473;
        public static int digital = 2131689474;
        public static int extremo = 2131689475;
        public static int lluvia = 2131689476;
        public static int noche_suave = 2131689477;
        public static int ruido_blanco = 2131689478;
        public static int suave = 2131689479;
        public static int viento = 2131689480;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_NordaZaClock = 2131820664;
        public static int Theme_NordaZaClock = 2131821170;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int moni_alarm_widget_info = 2131951618;
    }
}
