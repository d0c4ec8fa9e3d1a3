/*
 * Holds app-wide constants: two fixed folders and several folder paths under the external storage
 * root, a list of file extensions, string tags for sources, a set of keys and three request codes.
 * Every field is static and is set once, when the class is first loaded. The storage-based paths
 * therefore reflect the storage root at that moment. They are plain strings: nothing here creates
 * the folders or checks that they exist.
 */
package com.selnovan.newplayer.util;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, so nothing in it needs an instance; readers use the fields directly by
 * class name.
 */
public class AppConstants {

    /**
     * Built once at class load by appending a fixed subpath to the external storage root. It is
     * final, so a later change of storage root is not picked up. It has no trailing slash, so code
     * that joins a file name to it must add the separator itself.
     */
    public static final String torrentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imvideo/torrent";
    /**
     * Uses the same root and parent folder as torrentDir and differs only in the last segment, so
     * both folders sit side by side under one parent.
     */
    public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imvideo/download";

    /**
     * Lookup list of extensions. It is public, static and not final, and the ArrayList behind it
     * is mutable, so an add or remove made anywhere changes what every later reader sees.
     */
    public static List<String> videoExtensions = new ArrayList<>();

    static {
        // Fills the list once at class load with 268 entries, one per line. Every entry is
        // lowercase with no leading dot, so a contains lookup must be given the extension in that
        // exact form: "mp4" matches, but "MP4" and ".mp4" do not. The list also includes audio,
        // image, subtitle and text extensions such as "mp3", "png", "srt" and "xml", so membership
        // alone does not show that a file holds video.
        videoExtensions.add("str");
        videoExtensions.add("a64");
        videoExtensions.add("aac");
        videoExtensions.add("aa");
        videoExtensions.add("ac3");
        videoExtensions.add("eac3");
        videoExtensions.add("acm");
        videoExtensions.add("adp");
        videoExtensions.add("dtk");
        videoExtensions.add("ads");
        videoExtensions.add("ss2");
        videoExtensions.add("adts");
        videoExtensions.add("adx");
        videoExtensions.add("aea");
        videoExtensions.add("afc");
        videoExtensions.add("aif");
        videoExtensions.add("aiff");
        videoExtensions.add("aifc");
        videoExtensions.add("aix");
        videoExtensions.add("amr");
        videoExtensions.add("ape");
        videoExtensions.add("apl");
        videoExtensions.add("mac");
        videoExtensions.add("apng");
        videoExtensions.add("aqt");
        videoExtensions.add("asf");
        videoExtensions.add("wmv");
        videoExtensions.add("wma");
        videoExtensions.add("ass");
        videoExtensions.add("ssa");
        videoExtensions.add("ast");
        videoExtensions.add("au");
        videoExtensions.add("avi");
        videoExtensions.add("avs");
        videoExtensions.add("avr");
        videoExtensions.add("bin");
        videoExtensions.add("adf");
        videoExtensions.add("idf");
        videoExtensions.add("bit");
        videoExtensions.add("bmv");
        videoExtensions.add("brstm");
        videoExtensions.add("bfstm");
        videoExtensions.add("bcstm");
        videoExtensions.add("caf");
        videoExtensions.add("cdg");
        videoExtensions.add("cdxl");
        videoExtensions.add("xl");
        videoExtensions.add("302");
        videoExtensions.add("daud");
        videoExtensions.add("dss");
        videoExtensions.add("dts");
        videoExtensions.add("dtshd");
        videoExtensions.add("dv");
        videoExtensions.add("dif");
        videoExtensions.add("cdata");
        videoExtensions.add("paf");
        videoExtensions.add("fap");
        videoExtensions.add("ffm");
        videoExtensions.add("ffmeta");
        videoExtensions.add("flm");
        videoExtensions.add("flac");
        videoExtensions.add("flv");
        videoExtensions.add("fsb");
        videoExtensions.add("g722");
        videoExtensions.add("722");
        videoExtensions.add("tco");
        videoExtensions.add("rco");
        videoExtensions.add("g723_1");
        videoExtensions.add("g729");
        videoExtensions.add("genh");
        videoExtensions.add("gif");
        videoExtensions.add("gsm");
        videoExtensions.add("gxf");
        videoExtensions.add("m3u8");
        videoExtensions.add("ico");
        videoExtensions.add("roq");
        videoExtensions.add("lbc");
        videoExtensions.add("bmp");
        videoExtensions.add("dpx");
        videoExtensions.add("jls");
        videoExtensions.add("jpeg");
        videoExtensions.add("jpg");
        videoExtensions.add("ljpeg");
        videoExtensions.add("pam");
        videoExtensions.add("pbm");
        videoExtensions.add("pcx");
        videoExtensions.add("pgm");
        videoExtensions.add("pgmyuv");
        videoExtensions.add("png");
        videoExtensions.add("cgi");
        videoExtensions.add("sf");
        videoExtensions.add("ircam");
        videoExtensions.add("ivf");
        videoExtensions.add("jss");
        videoExtensions.add("js");
        videoExtensions.add("latm");
        videoExtensions.add("loas");
        videoExtensions.add("nut");
        videoExtensions.add("699");
        videoExtensions.add("amf");
        videoExtensions.add("ams");
        videoExtensions.add("dbm");
        videoExtensions.add("digi");
        videoExtensions.add("dmf");
        videoExtensions.add("dsm");
        videoExtensions.add("far");
        videoExtensions.add("gdm");
        videoExtensions.add("imf");
        videoExtensions.add("it");
        videoExtensions.add("j2b");
        videoExtensions.add("m15");
        videoExtensions.add("mdl");
        videoExtensions.add("med");
        videoExtensions.add("mmcmp");
        videoExtensions.add("mms");
        videoExtensions.add("mo3");
        videoExtensions.add("mod");
        videoExtensions.add("mptm");
        videoExtensions.add("mt2");
        videoExtensions.add("mtm");
        videoExtensions.add("nst");
        videoExtensions.add("okt");
        videoExtensions.add("plm");
        videoExtensions.add("ppm");
        videoExtensions.add("psm");
        videoExtensions.add("pt36");
        videoExtensions.add("ptm");
        videoExtensions.add("s3m");
        videoExtensions.add("sfx");
        videoExtensions.add("sfx2");
        videoExtensions.add("stk");
        videoExtensions.add("stm");
        videoExtensions.add("ult");
        videoExtensions.add("umx");
        videoExtensions.add("wow");
        videoExtensions.add("xm");
        videoExtensions.add("xpk");
        videoExtensions.add("lrc");
        videoExtensions.add("lvf");
        videoExtensions.add("mkv");
        videoExtensions.add("mk3d");
        videoExtensions.add("mka");
        videoExtensions.add("mks");
        videoExtensions.add("webm");
        videoExtensions.add("sub");
        videoExtensions.add("mlp");
        videoExtensions.add("thd");
        videoExtensions.add("mmf");
        videoExtensions.add("mov");
        // Order carries no meaning for a contains check, so a new extension can go anywhere in the
        // block. ArrayList.contains scans the list in order, so a miss is compared against every
        // entry.
        videoExtensions.add("mp4");
        videoExtensions.add("m4a");
        videoExtensions.add("3gp");
        videoExtensions.add("3g2");
        videoExtensions.add("mj2");
        videoExtensions.add("psp");
        videoExtensions.add("m4v");
        videoExtensions.add("ismv");
        videoExtensions.add("isma");
        videoExtensions.add("f4v");
        videoExtensions.add("mp2");
        videoExtensions.add("mp3");
        videoExtensions.add("m2a");
        videoExtensions.add("mpa");
        videoExtensions.add("mpc");
        videoExtensions.add("idx");
        videoExtensions.add("mpg");
        videoExtensions.add("mpeg");
        videoExtensions.add("vob");
        videoExtensions.add("dvd");
        videoExtensions.add("ts");
        videoExtensions.add("m2t");
        videoExtensions.add("m2ts");
        videoExtensions.add("mts");
        videoExtensions.add("mjpg");
        videoExtensions.add("mpl2");
        videoExtensions.add("msf");
        videoExtensions.add("mtaf");
        videoExtensions.add("musx");
        videoExtensions.add("mvi");
        videoExtensions.add("mxf");
        videoExtensions.add("mxg");
        videoExtensions.add("v");
        videoExtensions.add("nist");
        videoExtensions.add("sph");
        videoExtensions.add("ogg");
        videoExtensions.add("oga");
        videoExtensions.add("ogv");
        videoExtensions.add("spx");
        videoExtensions.add("opus");
        videoExtensions.add("oma");
        videoExtensions.add("omg");
        videoExtensions.add("aa3");
        videoExtensions.add("sln");
        videoExtensions.add("pjs");
        videoExtensions.add("pvf");
        videoExtensions.add("cavs");
        videoExtensions.add("drc");
        videoExtensions.add("vc2");
        videoExtensions.add("dnxhd");
        videoExtensions.add("dnxhr");
        videoExtensions.add("h261");
        videoExtensions.add("h263");
        videoExtensions.add("h264");
        videoExtensions.add("264");
        videoExtensions.add("hevc");
        videoExtensions.add("h265");
        videoExtensions.add("265");
        videoExtensions.add("mjpeg");
        videoExtensions.add("m1v");
        videoExtensions.add("m2v");
        videoExtensions.add("yuv");
        videoExtensions.add("rgb");
        videoExtensions.add("vcl");
        videoExtensions.add("cif");
        videoExtensions.add("qcif");
        videoExtensions.add("rt");
        videoExtensions.add("rsd");
        videoExtensions.add("ivr");
        videoExtensions.add("rm");
        videoExtensions.add("ra");
        videoExtensions.add("rso");
        videoExtensions.add("smi");
        videoExtensions.add("sami");
        videoExtensions.add("sbg");
        videoExtensions.add("sdr2");
        videoExtensions.add("shn");
        videoExtensions.add("vb");
        videoExtensions.add("son");
        videoExtensions.add("sox");
        videoExtensions.add("spdif");
        videoExtensions.add("srt");
        videoExtensions.add("stl");
        videoExtensions.add("sup");
        videoExtensions.add("svag");
        videoExtensions.add("swf");
        videoExtensions.add("tak");
        videoExtensions.add("tta");
        videoExtensions.add("ans");
        videoExtensions.add("art");
        videoExtensions.add("asc");
        videoExtensions.add("diz");
        videoExtensions.add("ice");
        videoExtensions.add("nfo");
        videoExtensions.add("vt");
        videoExtensions.add("v210");
        videoExtensions.add("yuv10");
        videoExtensions.add("vag");
        videoExtensions.add("rcv");
        videoExtensions.add("viv");
        videoExtensions.add("voc");
        videoExtensions.add("vpk");
        videoExtensions.add("vqf");
        videoExtensions.add("vql");
        videoExtensions.add("vqe");
        videoExtensions.add("wav");
        videoExtensions.add("w64");
        videoExtensions.add("chk");
        videoExtensions.add("xml");
        videoExtensions.add("webp");
        videoExtensions.add("vtt");
        videoExtensions.add("wsd");
        videoExtensions.add("wtv");
        videoExtensions.add("wv");
        videoExtensions.add("xmv");
        videoExtensions.add("xvag");
        videoExtensions.add("yop");
        videoExtensions.add("y4m");
        videoExtensions.add("moob");
    }

    /**
     * Source tags that are compared as plain strings. They are not final, so a reassignment
     * anywhere changes the tag for every later reader. Keep each value distinct, or two sources
     * could not be told apart by tag.
     */
    public static String qqSource = "QQ";
    public static String wxSource = "WX";
    public static String xlSource = "XL";
    public static String bdySource = "BDY";
    public static String ucSource = "UC";
    public static String systemSource = "SYSTEM";
    public static String otherVideoSource = "VIDEOOTHER";

    /**
     * Same storage root as above, kept as a separate, non-final string. Each relative path below
     * starts with a slash and has no trailing slash, so storageRoot + downloadPath gives
     * "<root>/Download" by plain concatenation. A root that ended in a slash would produce a
     * double slash.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Joined to storageRoot by plain concatenation, for example storageRoot + ucPath. Each one
     * names a folder below the root, not an absolute path.
     */
    public static String qqRecvPath = "/Tencent/QQfile_recv";
    public static String wechatPath = "/Tencent/MicroMsg";
    public static String xunleiPath = "/Android/obb/com.cyvolio.downloadprovider";
    public static String baiduPath = "/BaiduNetdisk";
    public static String downloadPath = "/Download";
    public static String ucPath = "/UCDownloads";

    /**
     * The exact text is the key, so changing a value changes which entry any lookup by that key
     * finds.
     */
    public static String localTypeKey = "LOCALTYPE";
    public static String internetTypeKey = "INTERNETTYPE";

    /**
     * Three consecutive, distinct integer codes. Any comparison of a returned code against them
     * relies on the three values staying different from each other.
     */
    public static int requestCodeFirst = 1566;
    public static int requestCodeSecond = 1567;
    public static int requestCodeThird = 1568;

    /**
     * Keys used exactly as written, spelling included. Any edit to the text makes it a different
     * key.
     */
    public static String xunleiDownloadKey = "XUNLEIDONW";
    public static String bdyDownloadKey = "BDYDOWN";

    /**
     * More keys of the same kind. Each value differs from all the others in this class, so no two
     * of them name the same entry.
     */
    public static String xunwenKey = "XUNWEN";
    public static String bannerKey = "BANNER";
    public static String newZxKey = "NEWZX";
    public static String newSpKey = "NEWSP";
    public static String newZbKey = "NEWZB";
}
