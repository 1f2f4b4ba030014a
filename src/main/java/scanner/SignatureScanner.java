/*
 * Checks an installed app or a single file against two fixed tables of signatures, both built once
 * at class load by turning spaced hex text into strings with decodeHex. detectPackage first looks
 * for any keyword from the keyword table in the app's package and display name, and only when none
 * hits does it pass the app's source path to detectFile. detectFile returns null for a short list
 * of media extensions and otherwise hands the file to one of three content scanners, picked by
 * scanMode. Each scanner searches the file's bytes for the content table's patterns and returns
 * the first Signature that matches, or null. The chunked and streamed scanners both work in the
 * one static buffer, so one scan has to finish before the next one starts.
 */
package scanner;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import appinfo.AppInfo;

/**
 * Every member is static, so callers use the class without an instance, and the signature tables
 * exist once per class loader.
 */
public class SignatureScanner {

    /**
     * Both scanStreamed and scanChunked zero and refill this array. Two scans running at once on
     * different threads would overwrite each other's data.
     */
    private static byte[] buffer = new byte[4096]; //general purpose reusable buffer. NOT THREAD-SAFE

    /**
     * detectFile switches on this value, and any value other than 1 or 2 takes the chunked path.
     */
    private static int scanMode = 0; //0 -> chunked (look for signatures in each 4096-byte block of the file), 1 -> streamed (overlapping 2048-byte windows throughout the file), 2 -> full scan (read the whole file to memory)

    /**
     * Keyword table used only by detectPackage: each entry's decoded text sits in the third
     * constructor slot and the fourth slot is empty. Order matters, because detectPackage returns
     * the first entry whose keyword is found, and several names appear more than once with
     * different keywords. Arrays.asList gives a fixed-size list, so entries can be replaced but
     * not added or removed.
     */
    private static List<Signature> signatures = Arrays.asList(
            new Signature(2, "Android/Arspam", decodeHex("61 6c 41 72 61 62 69 79 79 61 68"), ""),
            new Signature(2, "Android/BaseBridge A", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 62 61 74 74 65 72 79"), ""),
            new Signature(2, "Android/Bgyoulu A", decodeHex("42 67 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/CallAccepter.A", decodeHex("41 74 74 61 63 6b 41 6e 64 72 6f 69 64"), ""),
            new Signature(2, "Android/Carotap A", decodeHex("63 6f 6d 2e 63 61 72 72 6f 74 61 70 70 2e 73 6d 73 73 70 79 70 72 6f"), ""),
            new Signature(2, "Android/Carotap B", decodeHex("63 6f 6d 2e 63 61 72 72 6f 74 61 70 70 2e 73 6d 73 73 70 79 66 72 65 65"), ""),
            new Signature(2, "Android/Crusewin A", decodeHex("6d 6d 73 32 39"), ""),
            new Signature(2, "Android/Crusewin B", decodeHex("66 6c 61 73 68 70 32 39"), ""),
            new Signature(2, "Android/Crusewin C", decodeHex("66 6c 61 73 68 73 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Droisnake A", decodeHex("61 6e 64 72 6f 69 64 6f 73 2e 64 72 6f 69 73 6e 61 6b 65 2e 61"), ""),
            new Signature(2, "Android/Fakeplayer A", decodeHex("6f 72 67 2e 6d 65 2e 61 6e 64 72 6f 69 64 61 70 70 6c 69 63 61 74 69 6f 6e 31"), ""),
            new Signature(2, "Android/Foncy", decodeHex("53 75 69 43 6f 6e 46 6f"), ""),
            new Signature(2, "Android/FakeDefender", decodeHex("4c 61 62 65 6c 52 65 61 64 65 72"), ""),
            new Signature(2, "Android/Geinimi A", decodeHex("63 6f 6d 2e 64 73 65 66 66 65 63 74 73 2e 4d 6f 6e 6b 65 79 4a 75 6d 70 32"), ""),
            new Signature(2, "Android/Geinimi A", decodeHex("63 6f 6d 2e 73 77 61 6d 70 79 2e 73 65 78 70 6f 73"), ""),
            new Signature(2, "Android/Geinimi A", decodeHex("63 6f 6d 2e 63 6f 6d 70 75 74 65 72 74 69 6d 65 63 6f 2e 61 6e 64 72 6f 69 64 2e 61 6c 69 65 6e 73 70 72 65 73 69 64 65 6e 74"), ""),
            new Signature(2, "Android/Logkare A", decodeHex("53 65 72 76 69 63 63 65"), ""),
            new Signature(2, "Android/Notcompatible A", decodeHex("63 6f 6d 2e 53 65 63 75 72 69 74 79 2e 55 70 64 61 74 65"), ""),
            new Signature(2, "Android-Elite-Virus A", decodeHex("63 6f 6d 2e 65 6c 69 74 65 2e 4d 61 69 6e 41 63 74 69 76 69 74 79"), ""),
            new Signature(2, "Android/Trojan Tascudap A", decodeHex("63 6f 6d 2e 67 6f 6f 67 6c 65 2e 74 68 65 6d 65 73 2e 70 72 6f 76 69 64 65 72"), ""),
            new Signature(2, "Android/Spitmo", decodeHex("6f 72 67 2e 61 6e 64 72 6f 69 64 2e 73 79 73 74 65 6d"), ""),
            new Signature(2, "Android/BlitzForce A", decodeHex("63 6f 6d 2e 62 6c 69 74 7a 66 6f 72 63 65 2e 6d 61 73 73 61 64 61"), ""),
            new Signature(2, "EICAR Virus Signature or EICAR Virus Test", decodeHex("70 72 75 65 62 61 74 75 61 6e 74 69 76 69 72 75 73"), ""),
            new Signature(2, "Android/BaseBridge C", decodeHex("63 6f 6d 2e 6b 65 6a 69 2e 75 6e 63 6c 65 61 72"), ""),
            new Signature(2, "Android/BaseBridge", decodeHex("63 6f 6d 2e 64 72 6f 69 64 68 65 6e 2e 64 75 63 6b"), ""),
            new Signature(2, "Android/Boxer", decodeHex("63 6f 6d 2e 64 65 70 6f 73 69 74 6d 6f 62 69 2e 4d 61 69 6e"), ""),
            new Signature(2, "Android/Crusewind", decodeHex("63 6f 6d 2e 66 6c 61 73 68 70 2e 46 6c 61 73 68 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Crusewind", decodeHex("63 6f 6d 2e 66 6c 61 73 68 70 2e 64 61 74 61 2e 50 68 6f 6e 65 44 61 74 61 4d 61 6e 61 67 65 72"), ""),
            new Signature(2, "Android/DogoWar", decodeHex("63 6f 6d 2e 64 6f 67 62 69 74 65"), ""),
            new Signature(2, "Android/DroidDeluxe", decodeHex("63 6f 6d 2e 70 6f 63 6b 65 74 6c 75 78 75 73 2e 72 65 63 6f 76 65 72 79"), ""),
            new Signature(2, "Android/DroidDream", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 70 72 6f 76 69 64 65 72 73 2e 64 6f 77 6e 6c 6f 61 64 73 6d 61 6e 61 67 65 72 2e 63"), ""),
            new Signature(2, "Android/DroidDreamLight", decodeHex("63 6f 6d 2e 70 61 73 73 69 6f 6e 74 65 61 6d 2e 6c 69 67 68 74 64 64"), ""),
            new Signature(2, "Android/DroidDream", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 72 6f 6f 74 2e 53 65 74 74 69 6e 67"), ""),
            new Signature(2, "Android/DroidKungfu", decodeHex("63 6f 6d 2e 67 6f 6f 67 6c 65 2e 73 73 65 61 72 63 68 2e 53 65 61 72 63 68 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/DroidKungfu2", decodeHex("63 6f 6d 2e 74 75 74 75 73 77 2e 6f 6e 65 6b 65 79 76 70 6e"), ""),
            new Signature(2, "Android/DroidKungfu.3", decodeHex("63 6f 6d 2e 67 6f 6f 67 6c 65 2e 73 73 65 61 72 63 68 2e 53 65 61 72 63 68 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Ewalls.B", decodeHex("63 6f 6d 2e 6a 61 63 6b 65 65 79 2e 65 57 61 6c 6c 70 61 70 65 72 73 2e 67 75 6e 64 61 6d"), ""),
            new Signature(2, "Android/Ewalls", decodeHex("63 6f 6d 2e 6a 61 63 6b 65 65 79 2e 65 57 61 6c 6c 70 61 70 65 72 73 2e 63 61 72 74 6f 6f 6e 5f 68 65 6c 6c 6f 5f 6b 69 74 74 79"), ""),
            new Signature(2, "Android/Foncy.B", decodeHex("6f 72 67 2e 65 61 70 70 2e 4d 61 67 69 63 53 4d 53 41 63 74 69 76 69 74 79"), ""),
            new Signature(2, "Android/Foncy.C", decodeHex("6f 72 67 2e 6c 6f 6b 79 2e 4d 61 67 69 63 53 4d 53 41 63 74 69 76 69 74 79"), ""),
            new Signature(2, "Android/Foncy", decodeHex("63 6f 6d 2e 6d 61 67 69 63 73 6d 73 2e 6f 77 6e 2e 4d 61 67 69 63 53 4d 53 41 63 74 69 76 69 74 79"), ""),
            new Signature(2, "Android/GGTracker", decodeHex("74 34 74 2e 70 6f 77 65 72 2e 6d 61 6e 61 67 65 6d 65 6e 74 2e 61 63 74 69 76 69 74 79"), ""),
            new Signature(2, "Android/GingerMaster", decodeHex("63 6f 6d 2e 69 67 61 6d 65 70 6f 77 65 72 2e 61 70 70 6d 61 73 74 65 72"), ""),
            new Signature(2, "Android/GoldDream", decodeHex("63 6f 6d 2e 47 6f 6c 64 44 72 65 61 6d 2e 7a 6a"), ""),
            new Signature(2, "Android/HippoSMS.B", decodeHex("63 6f 6d 2e 6b 75 36 2e 61 6e 64 72 6f 69 64 2e 76 69 64 65 6f 62 72 6f 77 73 65 72"), ""),
            new Signature(2, "Android/Hongtoutou", decodeHex("63 6f 6d 2e 78 78 78 2e 79 79 79 2e 4d 79 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Logastrod", decodeHex("63 6f 6d 2e 70 61 76 65 6c 2e 6e 65 77 6d 6f 64 75 6c 65"), ""),
            new Signature(2, "Android/Lovetrap", decodeHex("6d 75 6a 65 65 2e 52 65 61 64 50 6f 72 74 61 6c 2e 63 6f 6e 6e 6d 67 72"), ""),
            new Signature(2, "Android/Moghava", decodeHex("63 6f 6d 2e 4d 6f 67 68 61 76 61"), ""),
            new Signature(2, "Android/NickySpy", decodeHex("63 6f 6d 2e 6e 69 63 6b 79 2e 6c 79 79 77 73 2e 78 6d 61 6c 6c"), ""),
            new Signature(2, "Android/Ozotshielder.B", decodeHex("63 6f 6d 2e 6a 78 2e 61 64"), ""),
            new Signature(2, "Android/Ozotshielder.C", decodeHex("63 6f 6d 2e 6b 6d 2e 4d 61 69 6e 41 63 74 69 76 69 74 79"), ""),
            new Signature(2, "Android/Ozotshielder", decodeHex("63 6f 6d 2e 6b 6d 2e 63 68 61 72 67 65 2e 43 68 61 72 67 65 55 74 69 6c"), ""),
            new Signature(2, "Android/Plankton.B", decodeHex("63 6f 6d 2e 70 6c 61 6e 6b 74 6f 6e 2e 64 65 76 69 63 65 2e 61 6e 64 72 6f 69 64 2e 73 65 72 76 69 63 65 2e 41 6e 64 72 6f 69 64 4d 44 4b 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Plankton.C", decodeHex("63 6f 6d 2e 70 6c 61 6e 6b 74 6f 6e 2e 64 65 76 69 63 65"), ""),
            new Signature(2, "Android/RogueSPPush", decodeHex("63 6f 6d 2e 67 6f 31 30 38 2e 6c 69 63 2e 75 74 69 6c 2e 53 6d 73 52 65 63 65 69 76 65 72"), ""),
            new Signature(2, "Android/SMSHider", decodeHex("6a 2e 53 4d 53 48 69 64 65 72 2e 4d 79 49 6e 66 6f 72 6d 61 74 69 6f 6e"), ""),
            new Signature(2, "Android/SMSSend", decodeHex("6f 72 67 2e 6d 65 2e 61 6e 64 72 6f 69 64 61 70 70 6c 69 63 61 74 69 6f 6e 31 2e 4d 6f 76 69 65 50 6c 61 79 65 72"), ""),
            new Signature(2, "Android/SndApps", decodeHex("63 6f 6d 2e 61 6e 64 2e 73 6e 64 2e 4e 6f 74 69 66 69 65 72"), ""),
            new Signature(2, "Android/SndApps", decodeHex("63 6f 6d 2e 61 6e 64 2e 73 6e 64 2e 4d 6f 73 71 75 69 74 6f 53 6f 75 6e 64 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Spy32", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 6d 61 69 6e 2e 4d 61 69 6e 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Wat", decodeHex("63 6f 6d 2e 69 6e 63 6f 72 70 6f 72 61 74 65 61 70 70 73 2e 77 61 6c 6b 74 65 78 74 2e 4c 69 63 65 6e 73 65 43 68 65 63 6b"), ""),
            new Signature(2, "Android/YZHCSMS.B", decodeHex("44 61 65 6d 6f 6e 2e 50 72 6f 74 6f 63 6f 6c 2e 52 65 67 48 74 74 70"), ""),
            new Signature(2, "Android/YZHCSMS", decodeHex("44 61 65 6d 6f 6e 2e 53 65 72 76 69 63 65 2e 52 65 72 76 69 63 65 48 74 74 70"), ""),
            new Signature(2, "Android/YZHCSMS", decodeHex("44 61 65 6d 6f 6e 2e 53 65 72 76 69 63 65 2e 53 4d 53 4f 62 73 65 72 76 65 72"), ""),
            new Signature(2, "Android/Zitmo", decodeHex("63 6f 6d 2e 73 79 73 74 65 6d 73 65 63 75 72 69 74 79 36 2e 67 6d 73"), ""),
            new Signature(2, "Android/Zsone", decodeHex("63 6f 6d 2e 6d 6a 2e 69 43 61 6c 65 6e 64 61 72 2e 53 6d 73 52 65 63 65 69 76 65 72"), ""),

            new Signature(2, "Android/Trojan AsiaHitGroup", decodeHex("76 6e 2e 73 6f 6c 61 72 6a 73 63 2e 66 61 6b 65 61 64 73 2e 53 68 6f 77 41 64 73 53 65 72 76 69 63 65"), ""),
            new Signature(2, "Android/Trojan AsiaHitGroup", decodeHex("64 75 79 2e 76 61 6e 2e 64 61 6f 2e 71 72 63 6f 64 65"), ""),
            new Signature(2, "Android/Trojan AsiaHitGroup", decodeHex("63 6f 6d 2e 76 61 72 76 65 74 2e 62 61 72 63 6f 64 65 72 65 61 64 65 72"), ""),
            new Signature(2, "Android/Trojan AsiaHitGroup", decodeHex("63 6f 6d 2e 6d 61 7a 69 61 6f 2e 61 6c 61 72 6d"), ""),
            new Signature(2, "Android/Trojan AsiaHitGroup", decodeHex("63 6f 6d 2e 6d 61 67 69 61 6f 6d 61 74 64 61 79 2e 65 64 69 74 69 6d 61 67 65"), ""),
            new Signature(2, "Android/Trojan AsiaHitGroup", decodeHex("63 6f 6d 2e 6d 61 7a 69 61 6f 2e 73 70 65 65 64 74 65 73 74"), ""),
            new Signature(2, "Android/Trojan AsiaHitGroup SMS", decodeHex("63 6f 6d 2e 72 75 7a 69 61 6e 2e 65 78 70 6c 6f 72 65 72"), ""),
            new Signature(2, "Android/Adware AsiaHitGroup", decodeHex("63 6f 6d 2e 6f 66 66 65 72 2e 66 6c 61 73 68 63 61 6c 6c"), ""),

            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("63 6f 6d 2e 66 6c 65 65 65 69 73 68 65 69 2e 65 72 61 62 6c 61 64 6d 6f 75 6e 73 65 6d"), ""),
            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("63 6f 6d 2e 73 6f 66 74 6d 75 69 69 75 72 6b 65 74 2e 63 6c 65 61 6e 65 72 66 6f 72 61 6e 64 72 6f 69 64"), ""),
            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("63 6f 6d 2e 65 78 70 6a 68 76 6a 68 65 72 74 73 6f 66 74 2e 62 65 73 74 72 61 6d 62 6f 6f 73 74 65 72"), ""),
            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("67 6f 74 6f 76 2e 67 61 6d 65 73 2e 74 6f 70 70 72 6f"), ""),
            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("73 6c 6f 74 73 2e 66 6f 72 67 61 6d 65 2e 76 75 6c"), ""),
            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("63 6f 6d 2e 62 75 63 68 6f 6c 72 65 67 61 75 6d 2e 68 61 6d 70 65 6c 70 61"), ""),
            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("63 6f 6d 2e 70 65 72 69 64 65 73 75 72 61 6d 61 6e 74 2e 77 6f 72 6c 64 6e 65 77 73"), ""),
            new Signature(2, "Android/TrojanDropper Agent BKY", decodeHex("63 6f 6d 2e 70 65 72 69 64 65 73 75 72 72 72 61 6d 61 6e 74 2e 77 6f 72 6c 64 6e 65 77 73"), "")
            );

    /**
     * Content table searched by all three file scanners: here the third slot is empty and the
     * decoded pattern sits in the fourth. decodeHex keeps 00 pairs as char 0, so patterns that
     * contain zero bytes keep them. When several patterns occur in the same searched span, the one
     * listed first here is reported.
     */
    private static List<Signature> contentSignatures = Arrays.asList(
            new Signature(1, "EICAR Virus Signature or EICAR Virus Test", "", decodeHex("58 35 4f 21 50 25 40 41 50 5b 34 5c 50 5a 58 35 34 28 50 5e 29 37 43 43 29 37 7d 24 45 49 43 41 52 2d 53 54 41 4e 44 41 52 44 2d 41 4e 54 49 56 49 52 55 53 2d 54 45 53 54 2d 46 49 4c 45 21 24 48 2b 48 2a")),
            new Signature(1, "Android/Trojan Kmin", "", decodeHex("26 54 3d 30 00 05 26 74 70 3d 32 00 26 68 74 74 70 3a 2f 2f 73 75 2e 35 6b 33 67 2e 63 6f 6d 2f 70 6f 72 74 61 6c 2f 6d 2f 63 35 2f 30 2e 61 73 68 78 3f 00")),
            new Signature(1, "Android/Trojan Kmin", "",decodeHex("67 65 74 48 74 74 70 4a 73 6f 6e 00 26 68 74 74 70 3a 2f 2f 73 75 2e 35 6b 33 67 2e 63 6f 6d 2f 70 6f 72 74 61 6c 2f 6d 2f 63 35 2f 33 2e 61 73 68 78 3f 00 05 26 6e 74 32 3d 00 04 75 72 6c 3d 00 0c 72 65 73 70 6f 6e 73 65 43 6f 64 65 00 0f 67 65 74 52 65 73 70 6f 6e 73 65 43 6f 64 65 00")),
            new Signature(1, "Android/Trojan Kmin", "",decodeHex("68 74 74 70 3a 2f 2f 73 75 2e 35 6b 33 67 2e 63 6f 6d 2f 70 6f 72 74 61 6c 2f 6d 2f 63 35 2f 30 2e 61 73 68 78 3f")),
            new Signature(1, "Android/Trojan Rooter", "", decodeHex("67 65 74 49 4d 53 49 0f 67 65 74 53 75 62 73 63 72 69 62 65 72 49 64 0e 70 72 65 70 61 72 65 52 61 77 46 69 6c 65 12 72 61 67 65 61 67 61 69 6e 73 74 74 68 65 63 61 67 65 07 70 72 6f 66 69 6c 65 1a 4c 63 6f 6d 2f 61 6e 64 72 6f 69 64 2f 72 6f 6f 74 2f 53 65 74 74 69 6e 67 3b 04 5a 4c 4c 4c 0e 67 65 74 52 61 77 52 65 73 6f 75 72 63 65 02 62 31")),
            new Signature(1, "Android/Trojan GMaster", "", decodeHex("69 6e 67 65 72 62 72 65 61 6b 2c 20 73 64 20 63 61 72 64 20 75 6e 6d 6f 75 6e 74 65 64 0a 43 61 74 63 68 20 6e 75 6c 6c 0e 43 6f 6e 74 65 6e 74 2d 4c 65 6e 67 74 68 0f 43 6f 6e 74 65 6e 74 4c 65 6e 67 74 68 3a 20 0e 43 72 65 61 74 65 20 54 69 6d 65 72 3a 20 31")),
            new Signature(1, "Android/Trojan Plangton A", "", decodeHex("23 61 6e 64 72 6f 69 64 2e 69 6e 74 65 6e 74 2e 62 72 6f 77 73 65 72 2e 53 45 54 5f 48 4f 4d 45 50 41")),
            new Signature(1, "Android/Trojan Plangton B", "", decodeHex("2c 68 74 74 70 3a 2f 2f 77 77 77 2e 61 70 70 65 72 68 61 6e 64 2e 63 6f 6d 2f 50 72 6f 74 6f 63 6f 6c 47 57 2f 70 72 6f 74 6f 63")),
            new Signature(1, "Android/Trojan Boxer.SMS", "", decodeHex("41 43 54 49 56 41 54 45 44 5f 55 52 4c 00 14 41 43 54 49 56 49 54 59 5f 52 45 41 44 5f 4f 46 46 45 52 54 00 0a 41 4c 5a 48 49 52 5f 4d 43 43 00 0a 41 4e 47 4c 49 41 5f 4d 43 43 00 12 41 50 50 5f 4e 41 4d 45 5f 50 41 52 41 4d 45 54 45 52 00 0a 41 52 41 56 49 41 5f 4d 43 43 00 0d 41 52 47 45 4e 54 49 4e 41 5f 4d 43 43 00 0b 41 52 4d 45 4e 49 41 5f 4d 43 43 00 0b 41 56 53 54 52 49 41 5f 4d 43 43 00 06 41 5a 5f 4d 43 43 00 1b 41 63 74 69 76 61 74 69 6f 6e 44 6f 6e 65 41 63 74 69 76 69 74 79 2e 6a 61 76 61 00 15 41 63 74 69 76 61 74 69 6f 6e 53 63 68 65 6d 65 2e 6a 61 76 61 00 15 41 63 74 69 76 61 74 6f 72 5f 70 72 65 66 65 72 65 6e 63 65 73 00 0a 42 45 4c 47")),
            new Signature(1, "Android/Trojan SMS", "", decodeHex("6c 6f 61 64 2d 63 65 6e 74 65 72 2e 72 75")),
            new Signature(1, "Android/Trojan Fake iMessage A", "", decodeHex("48 75 4c 75 57 61 20 54 65 61 6d")),
            new Signature(1, "Android/Trojan Fake iMessage B", "", decodeHex("41 6e 64 72 6f 69 64 20 76 65 72 73 69 6f 6e 20 6f 66 20 69 4d 65 73 73 61 67 65")),
            new Signature(1, "Android/Trojan Oldboot A", "", decodeHex("67 65 74 42 61 6b 53 79 73 49 6e 66 6f")),
            new Signature(1, "Android/Trojan Oldboot B", "", decodeHex("30 39 30 2f 69 6e 73 74 61 6c 6c 61 70 70 2e 64 6f")),
            new Signature(1, "Android/Trojan Zdtpay", "", decodeHex("4c 63 6f 6d 2f 7a 64 74 70 61 79 2f 4d 61 69 6e 41 63 74 69 76 69 74 79 3b 00")),
            new Signature(1, "Android/Kuguo A", "", decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 61 64 2f 50 75 73 68 41 64 73 4d 61 6e 61 67 65 72 3b 00")),
            new Signature(1, "Android/Kuguo B", "", decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 61 64 2f 4b 75 67 75 6f 41 64 73 4d 61 6e 61 67 65 72 3b 00")),
            new Signature(1, "Android/Kuguo C", "", decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 70 75 73 68 2f 50 75 73 68 41 64 73 4d 61 6e 61 67 65 72 3b 00")),
            new Signature(1, "Android/Kuguo D", "", decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 61 2f 62 3b 00")),
            new Signature(1, "Android/Kuguo E", "", decodeHex("63 6f 6d 2e 6b 75 67 75 6f 2e 70 75 73 68 2e 4d 61 69 6e 41 63 74 69 76 69 74 79 00")),
            new Signature(1, "Android/Smspacem", "", decodeHex("62 69 6f 66 61 63 74 69 6f 6e 2e 6e 6f 2d 69 70 2e 62 69 7a"))
    );

    /**
     * detectFile lowercases the extension before this lookup, so "PNG" matches "png"; the match is
     * exact, so a name ending in ".jpeg" is not in this list and is scanned.
     */
    private static List<String> skipExtensions = Arrays.asList("jpg", "png", "mov", "mp3", "wav", "mp4");

    private static Signature scanStreamed(File file) {
        // The buffer is static and shared with scanChunked, so bytes left from an earlier file
        // would otherwise be searched as part of this one.
        Arrays.fill(buffer, (byte) 0);
        // Try-with-resources closes the stream on every exit, including the early return when a
        // signature matches.
        try (FileInputStream fis = new FileInputStream(file)) {
            int read = 0;
            // Each read fills only the upper half, offsets 2048 to 4095, while the lower half
            // holds the bytes carried over from the previous pass (zeros on the first pass). For
            // example, a first read of 2048 bytes leaves the data at offsets 2048 to 4095 behind
            // 2048 zero bytes.
            while ((read = fis.read(buffer, 2048, 2048)) != -1) {
                for (Signature signature : contentSignatures) {
                    // The search stops at 2048 + read, so after a short final read of 300 bytes it
                    // covers 2348 bytes, and old bytes still lying above that point are not
                    // searched.
                    int index = ByteSearch.indexOf(buffer, 2048 + read, signature.getBytes());
                    // A result other than -1 counts as a hit, and the method returns at once
                    // without reading the rest of the file.
                    if (index != -1)
                        return signature;
                }

                // Shifting the last 2048 bytes searched down to offsets 0 to 2047 keeps them in view
                // for the next pass, also after a short read. The next read then fills the upper
                // half again, so each search spans the bytes just before the new chunk plus the
                // chunk itself, and only bytes read so far. A pattern of up to 2048 bytes that
                // crosses a read boundary is therefore still found.
                System.arraycopy(buffer, read, buffer, 0, 2048);
            }
        } catch (IOException ex) {
        }
        // Reached both when no pattern matched and when opening or reading failed, since the
        // IOException is caught silently; the caller gets null in both cases and cannot tell them
        // apart.
        return null;
    }

    /**
     * Returns a keyword hit without opening any file, and otherwise returns whatever the content
     * scan of the app's source path gives, which may be null.
     */
    public static Signature detectPackage(AppInfo ai) {
        // The package name and display name are joined with "-"; it and each keyword are lowercased,
        // and the keyword is checked as a substring anywhere in that combined text.
        String info = ai.getPackageName() + "-" + ai.getName();
        // Example: package "a.b" with display name "C" gives info "a.b-C", which is checked as
        // "a.b-c". A keyword may therefore match across the "-" joint, and when several keywords
        // are present the one earliest in the list wins.
        for (Signature signature : signatures) {
            if (info.toLowerCase().contains(signature.getPackageKeyword().toLowerCase())) return signature;
        }

        // Only reached when no keyword matched, so the slower file scan runs only for apps whose
        // names gave no hit.
        return detectFile(new File(ai.getSourcePath()));
    }

    public static Signature detectFile(File file) {
        // The path is turned into a file URI so that MimeTypeMap can read its extension. For
        // example, ".../Photo.JPG" gives "JPG", lowercased to "jpg", which is then skipped.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        // A skipped file returns null, the same result a scanned file with no match gives.
        if (skipExtensions.contains(extension)) return null;

        switch (scanMode) {
            case 1: //streamed
                return scanStreamed(file);
            case 2: //whole file
                return scanWholeFile(file);
            default: //common
                return scanChunked(file);
        }
    }

    /**
     * Example: "4a 4b" loses its space to become "4a4b", then splits into the pairs "4a" and "4b",
     * which parse to 74 and 75 and become two chars. Input of odd length makes substring throw,
     * and non-hex pairs make parseInt throw. Because every call happens in a static field
     * initialiser, either exception would stop the class from initialising.
     */
    private static String decodeHex(String hex) {
        // Only space characters are removed, so tabs or other separators would end up inside the
        // pairs and fail to parse.
        hex = hex.replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            String str = hex.substring(i, i + 2);
            // Each pair yields a value from 0 to 255, stored as one char with that code.
            sb.append((char) Integer.parseInt(str, 16));
        }
        return sb.toString();
    }

    /**
     * Loads the entire file into one array, so memory use grows with the file's size. On an
     * IOException it prints the stack trace and returns null.
     */
    private static byte[] readFileBytes(File file) {
        try {
            InputStream is = new FileInputStream(file);
            // A fixed 4096-byte transfer chunk, reused for every read; only the first n bytes of
            // each read are valid.
            byte[] data = new byte[4096];

            int n = -1;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Only the n bytes actually read are copied, so a short read never carries bytes left
            // over from the previous chunk.
            while ((n = is.read(data)) != -1) {
                os.write(data, 0, n);
            }
            is.close();
            // toByteArray returns an array exactly as long as the bytes written, so callers can
            // use data.length as the valid length.
            data = os.toByteArray();
            os.close();

            return data;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the file in blocks of up to 4096 bytes, each starting at offset 0 of the shared
     * buffer, and searches each block on its own; nothing from the previous block is kept for the
     * next search.
     */
    private static Signature scanChunked(File file) {
        Arrays.fill(buffer, (byte) 0);
        try (FileInputStream fis = new FileInputStream(file)) {
            int read = 0;
            // read(buffer) asks for up to buffer.length, which is 4096, bytes and returns -1 only
            // at end of file.
            while ((read = fis.read(buffer)) != -1) {
                for (Signature signature : contentSignatures) {
                    // Limiting the search to read keeps a short block from matching against older
                    // data. For example, a 5000-byte file is read as 4096 and then 904 bytes, and
                    // the second search covers only those 904.
                    int index = ByteSearch.indexOf(buffer, read, signature.getBytes());
                    if (index != -1)
                        return signature;
                }
            }
        } catch (IOException ex) {
        }
        // As in scanStreamed, null covers both a file with no match and a read failure that was
        // swallowed.
        return null;
    }

    /**
     * Searches the whole content as one span, one pass per pattern, at the cost of holding the
     * complete file in memory.
     */
    private static Signature scanWholeFile(File file) {
        byte[] data = readFileBytes(file);
        // A read failure in readFileBytes ends up here as null, the same result as no match.
        if (data == null) return null;

        for (Signature signature : contentSignatures) {
            // Since readFileBytes returns an array of exact length, data.length marks the end of
            // the valid bytes and the whole file is searched.
            int index = ByteSearch.indexOf(data, data.length, signature.getBytes());
            if (index != -1)
                return signature;
        }
        return null;
    }

}
