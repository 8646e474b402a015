package com.xiaomi.bbs.plugin.admin.user;

/**
 * Generated resource identifiers for the admin user plugin.
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int admin_user_drawable_1 = 2130842111;

        public static final int admin_user_drawable_10 = 2130842102;

        public static final int admin_user_drawable_100 = 2130842012;
        public static final int admin_user_drawable_101 = 2130842011;

        public static final int admin_user_drawable_102 = 2130842010;

        public static final int admin_user_drawable_103 = 2130842009;

        public static final int admin_user_drawable_104 = 2130842008;

        public static final int admin_user_drawable_105 = 2130842007;

        public static final int admin_user_drawable_106 = 2130842006;

        public static final int admin_user_drawable_107 = 2130842005;

        public static final int admin_user_drawable_108 = 2130842004;

        public static final int admin_user_drawable_109 = 2130842003;

        public static final int admin_user_drawable_11 = 2130842101;

        public static final int admin_user_drawable_110 = 2130842002;

        public static final int admin_user_drawable_111 = 2130842001;

        public static final int admin_user_drawable_112 = 2130842000;

        public static final int admin_user_drawable_113 = 2130841999;

        public static final int admin_user_drawable_114 = 2130841998;

        public static final int admin_user_drawable_115 = 2130841997;

        public static final int admin_user_drawable_116 = 2130841996;

        public static final int admin_user_drawable_117 = 2130841995;

        public static final int admin_user_drawable_118 = 2130841994;

        public static final int admin_user_drawable_119 = 2130841993;

        public static final int admin_user_drawable_12 = 2130842100;
        public static final int admin_user_drawable_120 = 2130841992;

        public static final int admin_user_drawable_121 = 2130841991;

        public static final int admin_user_drawable_122 = 2130841990;

        public static final int admin_user_drawable_123 = 2130841989;

        public static final int admin_user_drawable_124 = 2130841988;

        public static final int admin_user_drawable_125 = 2130841987;

        public static final int admin_user_drawable_126 = 2130841986;

        public static final int admin_user_drawable_127 = 2130841985;

        public static final int admin_user_drawable_128 = 2130841984;

        public static final int admin_user_drawable_129 = 2130841983;

        public static final int admin_user_drawable_13 = 2130842099;
        public static final int admin_user_drawable_130 = 2130841982;

        public static final int admin_user_drawable_131 = 2130841981;

        public static final int admin_user_drawable_132 = 2130841980;

        public static final int admin_user_drawable_1000 = 2130841112;

        public static final int admin_user_drawable_1001 = 2130841111;

        public static final int admin_user_drawable_1002 = 2130841110;

        public static final int admin_user_drawable_1003 = 2130841109;

        public static final int admin_user_drawable_1004 = 2130841108;

        public static final int admin_user_drawable_1005 = 2130841107;

        public static final int admin_user_drawable_1006 = 2130841106;

        public static final int admin_user_drawable_1007 = 2130841105;

        public static final int admin_user_drawable_1008 = 2130841104;

        public static final int admin_user_drawable_1009 = 2130841103;
        public static final int admin_user_drawable_1010 = 2130841102;

        public static final int admin_user_drawable_1011 = 2130841101;

        public static final int admin_user_drawable_1012 = 2130841100;

        public static final int admin_user_drawable_1013 = 2130841099;

        public static final int admin_user_drawable_1014 = 2130841098;

        public static final int admin_user_drawable_1015 = 2130841097;

        public static final int admin_user_drawable_1016 = 2130841096;

        public static final int admin_user_drawable_1017 = 2130841095;

        public static final int admin_user_drawable_1018 = 2130841094;

        public static final int admin_user_drawable_1019 = 2130841093;
        public static final int admin_user_drawable_1020 = 2130841092;

        public static final int admin_user_drawable_1021 = 2130841091;

        public static final int admin_user_drawable_1022 = 2130841090;

        public static final int admin_user_drawable_1023 = 2130841089;

        public static final int admin_user_drawable_1024 = 2130841088;

        public static final int admin_user_drawable_1025 = 2130841087;

        public static final int admin_user_drawable_1026 = 2130841086;

        public static final int admin_user_drawable_1027 = 2130841085;

        public static final int admin_user_drawable_1028 = 2130841084;

        public static final int admin_user_drawable_1029 = 2130841083;
        public static final int admin_user_drawable_1030 = 2130841082;

        public static final int admin_user_drawable_1031 = 2130841081;

        public static final int admin_user_drawable_1032 = 2130841080;

        public static final int admin_user_drawable_1033 = 2130841079;

        public static final int admin_user_drawable_1034 = 2130841078;

        public static final int admin_user_drawable_1035 = 2130841077;

        public static final int admin_user_drawable_1036 = 2130841076;

        public static final int admin_user_drawable_1037 = 2130841075;

        public static final int admin_user_drawable_1038 = 2130841074;

        public static final int admin_user_drawable_1039 = 2130841073;
        public static final int admin_user_drawable_1040 = 2130841072;

        public static final int admin_user_drawable_1041 = 2130841071;

        public static final int admin_user_drawable_1042 = 2130841070;

        public static final int admin_user_drawable_1043 = 2130841069;

        public static final int admin_user_drawable_1044 = 2130841068;

        public static final int admin_user_drawable_1045 = 2130841067;

        public static final int admin_user_drawable_1046 = 2130841066;

        public static final int admin_user_drawable_1047 = 2130841065;

        public static final int admin_user_drawable_1048 = 2130841064;

        public static final int admin_user_drawable_1049 = 2130841063;
        public static final int admin_user_drawable_1050 = 2130841062;

        public static final int admin_user_drawable_1051 = 2130841061;

        public static final int admin_user_drawable_1052 = 2130841060;

        public static final int admin_user_drawable_1053 = 2130841059;

        public static final int admin_user_drawable_1054 = 2130841058;

        public static final int admin_user_drawable_1055 = 2130841057;

        public static final int admin_user_drawable_1056 = 2130841056;

        public static final int admin_user_drawable_1057 = 2130841055;

        public static final int admin_user_drawable_1058 = 2130841054;

        public static final int admin_user_drawable_1059 = 2130841053;
        public static final int admin_user_drawable_1060 = 2130841052;

        public static final int admin_user_drawable_1061 = 2130841051;

        public static final int admin_user_drawable_1062 = 2130841050;

        public static final int admin_user_drawable_1063 = 2130841049;

        public static final int admin_user_drawable_1064 = 2130841048;

        public static final int admin_user_drawable_1065 = 2130841047;

        public static final int admin_user_drawable_1066 = 2130841046;

        public static final int admin_user_drawable_1067 = 2130841045;

        public static final int admin_user_drawable_1068 = 2130841044;

        public static final int admin_user_drawable_1069 = 2130841043;
        public static final int admin_user_drawable_1070 = 2130841042;

        public static final int admin_user_drawable_1071 = 2130841041;

        public static final int admin_user_drawable_1072 = 2130841040;

        public static final int admin_user_drawable_1073 = 2130841039;

        public static final int admin_user_drawable_1074 = 2130841038;

        public static final int admin_user_drawable_1075 = 2130841037;

        public static final int admin_user_drawable_1076 = 2130841036;

        public static final int admin_user_drawable_1077 = 2130841035;

        public static final int admin_user_drawable_1078 = 2130841034;

        public static final int admin_user_drawable_1079 = 2130841033;
        public static final int admin_user_drawable_1080 = 2130841032;

        public static final int admin_user_drawable_1081 = 2130841031;

        public static final int admin_user_drawable_1082 = 2130841030;

        public static final int admin_user_drawable_1083 = 2130841029;

        public static final int admin_user_drawable_1084 = 2130841028;

        public static final int admin_user_drawable_1085 = 2130841027;

        public static final int admin_user_drawable_1086 = 2130841026;

        public static final int admin_user_drawable_1087 = 2130841025;

        public static final int admin_user_drawable_1088 = 2130841024;

        public static final int admin_user_drawable_1089 = 2130841023;
        public static final int admin_user_drawable_1090 = 2130841022;

        public static final int admin_user_drawable_1091 = 2130841021;

        public static final int admin_user_drawable_1092 = 2130841020;

        public static final int admin_user_drawable_1093 = 2130841019;

        public static final int admin_user_drawable_1094 = 2130841018;

        public static final int admin_user_drawable_1095 = 2130841017;

        public static final int admin_user_drawable_1096 = 2130841016;

        public static final int admin_user_drawable_1097 = 2130841015;

        public static final int admin_user_drawable_1098 = 2130841014;

        public static final int admin_user_drawable_1099 = 2130841013;
        public static final int admin_user_drawable_1100 = 2130841012;

        public static final int admin_user_drawable_1101 = 2130841011;

        public static final int admin_user_drawable_1102 = 2130841010;

        public static final int admin_user_drawable_1103 = 2130841009;

        public static final int admin_user_drawable_1104 = 2130841008;

        public static final int admin_user_drawable_1105 = 2130841007;

        public static final int admin_user_drawable_1106 = 2130841006;

        public static final int admin_user_drawable_1107 = 2130841005;

        public static final int admin_user_drawable_1108 = 2130841004;

        public static final int admin_user_drawable_1109 = 2130841003;
        public static final int admin_user_drawable_1110 = 2130841002;

        public static final int admin_user_drawable_1111 = 2130841001;

        public static final int admin_user_drawable_1112 = 2130841000;

        public static final int admin_user_drawable_1113 = 2130840999;

        public static final int admin_user_drawable_1114 = 2130840998;

        public static final int admin_user_drawable_1115 = 2130840997;

        public static final int admin_user_drawable_1116 = 2130840996;

        public static final int admin_user_drawable_1117 = 2130840995;

        public static final int admin_user_drawable_1118 = 2130840994;

        public static final int admin_user_drawable_1119 = 2130840993;
        public static final int admin_user_drawable_1120 = 2130840992;

        public static final int admin_user_drawable_1121 = 2130840991;

        public static final int admin_user_drawable_1122 = 2130840990;

        public static final int admin_user_drawable_1123 = 2130840989;

        public static final int admin_user_drawable_1124 = 2130840988;

        public static final int admin_user_drawable_1125 = 2130840987;

        public static final int admin_user_drawable_1126 = 2130840986;

        public static final int admin_user_drawable_1127 = 2130840985;

        public static final int admin_user_drawable_1128 = 2130840984;

        public static final int admin_user_drawable_1129 = 2130840983;
        public static final int admin_user_drawable_1130 = 2130840982;

        public static final int admin_user_drawable_1131 = 2130840981;

        public static final int admin_user_drawable_1132 = 2130840980;

        public static final int admin_user_drawable_1133 = 2130840979;

        public static final int admin_user_drawable_1134 = 2130840978;

        public static final int admin_user_drawable_1135 = 2130840977;

        public static final int admin_user_drawable_1136 = 2130840976;

        public static final int admin_user_drawable_1137 = 2130840975;

        public static final int admin_user_drawable_1138 = 2130840974;

        public static final int admin_user_drawable_1139 = 2130840973;
        public static final int admin_user_drawable_1140 = 2130840972;

        public static final int admin_user_drawable_1141 = 2130840971;

        public static final int admin_user_drawable_1142 = 2130840970;

        public static final int admin_user_drawable_1143 = 2130840969;

        public static final int admin_user_drawable_1144 = 2130840968;

        public static final int admin_user_drawable_1145 = 2130840967;

        public static final int admin_user_drawable_1146 = 2130840966;

        public static final int admin_user_drawable_1147 = 2130840965;

        public static final int admin_user_drawable_1148 = 2130840964;

        public static final int admin_user_drawable_1149 = 2130840963;
        public static final int admin_user_drawable_1150 = 2130840962;

        public static final int admin_user_drawable_1151 = 2130840961;

        public static final int admin_user_drawable_1152 = 2130840960;

        public static final int admin_user_drawable_1153 = 2130840959;

        public static final int admin_user_drawable_1154 = 2130840958;

        public static final int admin_user_drawable_1155 = 2130840957;

        public static final int admin_user_drawable_1156 = 2130840956;

        public static final int admin_user_drawable_1157 = 2130840955;

        public static final int admin_user_drawable_1158 = 2130840954;

        public static final int admin_user_drawable_1159 = 2130840953;
        public static final int admin_user_drawable_1160 = 2130840952;

        public static final int admin_user_drawable_1161 = 2130840951;

        public static final int admin_user_drawable_1162 = 2130840950;

        public static final int admin_user_drawable_1163 = 2130840949;

        public static final int admin_user_drawable_1164 = 2130840948;

        public static final int admin_user_drawable_1165 = 2130840947;

        public static final int admin_user_drawable_1166 = 2130840946;

        public static final int admin_user_drawable_1167 = 2130840945;

        public static final int admin_user_drawable_1168 = 2130840944;

        public static final int admin_user_drawable_1169 = 2130840943;
        public static final int admin_user_drawable_1170 = 2130840942;

        public static final int admin_user_drawable_1171 = 2130840941;

        public static final int admin_user_drawable_1172 = 2130840940;

        public static final int admin_user_drawable_1173 = 2130840939;

        public static final int admin_user_drawable_1174 = 2130840938;

        public static final int admin_user_drawable_1175 = 2130840937;

        public static final int admin_user_drawable_1176 = 2130840936;

        public static final int admin_user_drawable_1177 = 2130840935;

        public static final int admin_user_drawable_1178 = 2130840934;

        public static final int admin_user_drawable_1179 = 2130840933;
        public static final int admin_user_drawable_1180 = 2130840932;

        public static final int admin_user_drawable_1181 = 2130840931;

        public static final int admin_user_drawable_1182 = 2130840930;

        public static final int admin_user_drawable_1183 = 2130840929;

        public static final int admin_user_drawable_1184 = 2130840928;

        public static final int admin_user_drawable_1185 = 2130840927;

        public static final int admin_user_drawable_1186 = 2130840926;

        public static final int admin_user_drawable_1187 = 2130840925;

        public static final int admin_user_drawable_1188 = 2130840924;

        public static final int admin_user_drawable_1189 = 2130840923;
        public static final int admin_user_drawable_1190 = 2130840922;

        public static final int admin_user_drawable_1191 = 2130840921;

        public static final int admin_user_drawable_1192 = 2130840920;

        public static final int admin_user_drawable_1193 = 2130840919;

        public static final int admin_user_drawable_1194 = 2130840918;

        public static final int admin_user_drawable_1195 = 2130840917;

        public static final int admin_user_drawable_1196 = 2130840916;

        public static final int admin_user_drawable_1197 = 2130840915;

        public static final int admin_user_drawable_1198 = 2130840914;

        public static final int admin_user_drawable_1199 = 2130840913;
        public static final int admin_user_drawable_1200 = 2130840912;

        public static final int admin_user_drawable_1201 = 2130840911;

        public static final int admin_user_drawable_1202 = 2130840910;

        public static final int admin_user_drawable_1203 = 2130840909;

        public static final int admin_user_drawable_1204 = 2130840908;

        public static final int admin_user_drawable_1205 = 2130840907;

        public static final int admin_user_drawable_1206 = 2130840906;

        public static final int admin_user_drawable_1207 = 2130840905;

        public static final int admin_user_drawable_1208 = 2130840904;

        public static final int admin_user_drawable_1209 = 2130840903;
        public static final int admin_user_drawable_1210 = 2130840902;

        public static final int admin_user_drawable_1211 = 2130840901;

        public static final int admin_user_drawable_1212 = 2130840900;

        public static final int admin_user_drawable_1213 = 2130840899;

        public static final int admin_user_drawable_1214 = 2130840898;

        public static final int admin_user_drawable_1215 = 2130840897;

        public static final int admin_user_drawable_1216 = 2130840896;

        public static final int admin_user_drawable_1217 = 2130840895;

        public static final int admin_user_drawable_1218 = 2130840894;

        public static final int admin_user_drawable_1219 = 2130840893;
        public static final int admin_user_drawable_1220 = 2130840892;

        public static final int admin_user_drawable_1221 = 2130840891;

        public static final int admin_user_drawable_1222 = 2130840890;

        public static final int admin_user_drawable_1223 = 2130840889;

        public static final int admin_user_drawable_1224 = 2130840888;

        public static final int admin_user_drawable_1225 = 2130840887;

        public static final int admin_user_drawable_1226 = 2130840886;

        public static final int admin_user_drawable_1227 = 2130840885;

        public static final int admin_user_drawable_1228 = 2130840884;

        public static final int admin_user_drawable_1229 = 2130840883;
        public static final int admin_user_drawable_1230 = 2130840882;

        public static final int admin_user_drawable_1231 = 2130840881;

        public static final int admin_user_drawable_1232 = 2130840880;

        public static final int admin_user_drawable_1233 = 2130840879;

        public static final int admin_user_drawable_1234 = 2130840878;

        public static final int admin_user_drawable_1235 = 2130840877;

        public static final int admin_user_drawable_1236 = 2130840876;

        public static final int admin_user_drawable_1237 = 2130840875;

        public static final int admin_user_drawable_1238 = 2130840874;

        public static final int admin_user_drawable_1239 = 2130840873;
        public static final int admin_user_drawable_1240 = 2130840872;

        public static final int admin_user_drawable_1241 = 2130840871;

        public static final int admin_user_drawable_1242 = 2130840870;

        public static final int admin_user_drawable_1243 = 2130840869;

        public static final int admin_user_drawable_1244 = 2130840868;

        public static final int admin_user_drawable_1245 = 2130840867;

        public static final int admin_user_drawable_1246 = 2130840866;

        public static final int admin_user_drawable_1247 = 2130840865;

        public static final int admin_user_drawable_1248 = 2130840864;

        public static final int admin_user_drawable_1249 = 2130840863;
        public static final int admin_user_drawable_1250 = 2130840862;

        public static final int admin_user_drawable_1251 = 2130840861;

        public static final int admin_user_drawable_1252 = 2130840860;

        public static final int admin_user_drawable_1253 = 2130840859;

        public static final int admin_user_drawable_1254 = 2130840858;

        public static final int admin_user_drawable_1255 = 2130840857;

        public static final int admin_user_drawable_1256 = 2130840856;

        public static final int admin_user_drawable_1257 = 2130840855;

        public static final int admin_user_drawable_1258 = 2130840854;

        public static final int admin_user_drawable_1259 = 2130840853;
        public static final int admin_user_drawable_1260 = 2130840852;

        public static final int admin_user_drawable_1261 = 2130840851;

        public static final int admin_user_drawable_1262 = 2130840850;

        public static final int admin_user_drawable_1263 = 2130840849;

        public static final int admin_user_drawable_1264 = 2130840848;

        public static final int admin_user_drawable_1265 = 2130840847;

        public static final int admin_user_drawable_1266 = 2130840846;

        public static final int admin_user_drawable_1267 = 2130840845;

        public static final int admin_user_drawable_1268 = 2130840844;

        public static final int admin_user_drawable_1269 = 2130840843;
        public static final int admin_user_drawable_1270 = 2130840842;

        public static final int admin_user_drawable_1271 = 2130840841;

        public static final int admin_user_drawable_1272 = 2130840840;

        public static final int admin_user_drawable_1273 = 2130840839;

        public static final int admin_user_drawable_1274 = 2130840838;

        public static final int admin_user_drawable_1275 = 2130840837;

        public static final int admin_user_drawable_1276 = 2130840836;

        public static final int admin_user_drawable_1277 = 2130840835;

        public static final int admin_user_drawable_1278 = 2130840834;

        public static final int admin_user_drawable_1279 = 2130840833;
        public static final int admin_user_drawable_1280 = 2130840832;

        public static final int admin_user_drawable_1281 = 2130840831;

        public static final int admin_user_drawable_1282 = 2130840830;

        public static final int admin_user_drawable_1283 = 2130840829;

        public static final int admin_user_drawable_1284 = 2130840828;

        public static final int admin_user_drawable_1285 = 2130840827;

        public static final int admin_user_drawable_1286 = 2130840826;

        public static final int admin_user_drawable_1287 = 2130840825;

        public static final int admin_user_drawable_1288 = 2130840824;

        public static final int admin_user_drawable_1289 = 2130840823;
        public static final int admin_user_drawable_1290 = 2130840822;

        public static final int admin_user_drawable_1291 = 2130840821;

        public static final int admin_user_drawable_1292 = 2130840820;

        public static final int admin_user_drawable_1293 = 2130840819;

        public static final int admin_user_drawable_1294 = 2130840818;

        public static final int admin_user_drawable_1295 = 2130840817;

        public static final int admin_user_drawable_1296 = 2130840816;

        public static final int admin_user_drawable_1297 = 2130840815;

        public static final int admin_user_drawable_1298 = 2130840814;

        public static final int admin_user_drawable_1299 = 2130840813;
        public static final int admin_user_drawable_1300 = 2130840812;

        public static final int admin_user_drawable_1301 = 2130840811;

        public static final int admin_user_drawable_1302 = 2130840810;

        public static final int admin_user_drawable_1303 = 2130840809;

        public static final int admin_user_drawable_1304 = 2130840808;

        public static final int admin_user_drawable_1305 = 2130840807;

        public static final int admin_user_drawable_1306 = 2130840806;

        public static final int admin_user_drawable_1307 = 2130840805;

        public static final int admin_user_drawable_1308 = 2130840804;

        public static final int admin_user_drawable_1309 = 2130840803;
        public static final int admin_user_drawable_1310 = 2130840802;

        public static final int admin_user_drawable_1311 = 2130840801;

        public static final int admin_user_drawable_1312 = 2130840800;

        public static final int admin_user_drawable_1313 = 2130840799;

        public static final int admin_user_drawable_1314 = 2130840798;

        public static final int admin_user_drawable_1315 = 2130840797;

        public static final int admin_user_drawable_1316 = 2130840796;

        public static final int admin_user_drawable_1317 = 2130840795;

        public static final int admin_user_drawable_1318 = 2130840794;

        public static final int admin_user_drawable_1319 = 2130840793;
        public static final int admin_user_drawable_1320 = 2130840792;

        public static final int admin_user_drawable_1321 = 2130840791;

        public static final int admin_user_drawable_1322 = 2130840790;

        public static final int admin_user_drawable_1323 = 2130840789;

        public static final int admin_user_drawable_1324 = 2130840788;

        public static final int admin_user_drawable_1325 = 2130840787;
    }
}
