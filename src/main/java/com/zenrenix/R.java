package com.zenrenix;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_notification = 0x7f07001c;

    public static int logo_foreground = 0x7f07001d;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0b0000;

    public static int ic_launcher_foreground = 0x7f0b0001;

    public static int ic_launcher_round = 0x7f0b0002;

    private mipmap() {
    }
  }

  public static final class plurals {
    public static int album_count = 0x7f0c0000;

    public static int song_count = 0x7f0c0001;

    private plurals() {
    }
  }

  public static final class string {
    public static int add_all_to_playlist = 0x7f0d0000;

    public static int add_songs = 0x7f0d0001;

    public static int add_to_playlist = 0x7f0d0002;

    public static int add_to_queue = 0x7f0d0003;

    public static int albums_by_artist = 0x7f0d0004;

    public static int analyzing = 0x7f0d0005;

    public static int app_name = 0x7f0d0007;

    public static int boat_config_add_zone = 0x7f0d0008;

    public static int boat_config_back = 0x7f0d0009;

    public static int boat_config_delete_zone_confirm = 0x7f0d000a;

    public static int boat_config_delete_zone_title = 0x7f0d000b;

    public static int boat_config_edit_zone = 0x7f0d000c;

    public static int boat_config_knots = 0x7f0d0112;

    public static int boat_config_max_speed = 0x7f0d000d;

    public static int boat_config_min_speed = 0x7f0d000e;

    public static int boat_config_no_playlist = 0x7f0d000f;

    public static int boat_config_playlist_label = 0x7f0d0010;

    public static int boat_config_reset = 0x7f0d0011;

    public static int boat_config_reset_confirm = 0x7f0d0012;

    public static int boat_config_reset_title = 0x7f0d0013;

    public static int boat_config_select_playlist = 0x7f0d0014;

    public static int boat_config_title = 0x7f0d0015;

    public static int boat_config_zone_name = 0x7f0d0016;

    public static int boat_mode = 0x7f0d0017;

    public static int boat_mode_active = 0x7f0d0018;

    public static int boat_mode_channel_description = 0x7f0d0019;

    public static int boat_mode_channel_name = 0x7f0d001a;

    public static int boat_mode_disabled = 0x7f0d001b;

    public static int boat_mode_enabled = 0x7f0d001c;

    public static int boat_mode_location_explanation = 0x7f0d001d;

    public static int boat_mode_notification_active = 0x7f0d001e;

    public static int boat_mode_permission_body = 0x7f0d001f;

    public static int boat_mode_permission_title = 0x7f0d0020;

    public static int boat_mode_toggle_description = 0x7f0d0021;

    public static int bpm = 0x7f0d0022;

    public static int bpm_analysis_preparing = 0x7f0d0023;

    public static int bpm_analysis_progress = 0x7f0d0024;

    public static int bpm_detection_channel_description = 0x7f0d0025;

    public static int bpm_detection_channel_name = 0x7f0d0026;

    public static int bpm_detection_notification_title = 0x7f0d0027;

    public static int bpm_filter = 0x7f0d0028;

    public static int bpm_filter_range = 0x7f0d0029;

    public static int bpm_online_lookup_description = 0x7f0d002a;

    public static int bpm_online_lookup_title = 0x7f0d002b;

    public static int bpm_recalculate_description = 0x7f0d002c;

    public static int bpm_recalculate_started = 0x7f0d002d;

    public static int bpm_recalculate_title = 0x7f0d002e;

    public static int bpm_value = 0x7f0d002f;

    public static int cancel = 0x7f0d0037;

    public static int clear_queue = 0x7f0d0038;

    public static int contributing_artist_label = 0x7f0d004d;

    public static int create_playlist = 0x7f0d004e;

    public static int current_zone = 0x7f0d004f;

    public static int delete = 0x7f0d0053;

    public static int delete_playlist = 0x7f0d0054;

    public static int delete_playlist_confirm = 0x7f0d0055;

    public static int duration_format = 0x7f0d0057;

    public static int edit = 0x7f0d0058;

    public static int empty_playlist = 0x7f0d0059;

    public static int empty_queue = 0x7f0d005a;

    public static int gps_signal_lost = 0x7f0d0075;

    public static int grant_permission = 0x7f0d0076;

    public static int knots = 0x7f0d0079;

    public static int loading_error = 0x7f0d007a;

    public static int location_permission_denied = 0x7f0d007b;

    public static int new_playlist = 0x7f0d00bc;

    public static int next = 0x7f0d00bd;

    public static int no_playlist_for_zone = 0x7f0d00be;

    public static int no_playlists = 0x7f0d00bf;

    public static int no_songs_found = 0x7f0d00c0;

    public static int now_playing = 0x7f0d00c2;

    public static int ok = 0x7f0d00c3;

    public static int pause = 0x7f0d00c4;

    public static int permission_audio_rationale = 0x7f0d00c5;

    public static int permission_denied_message = 0x7f0d00c6;

    public static int permission_location_rationale = 0x7f0d00c7;

    public static int play = 0x7f0d00c8;

    public static int play_all = 0x7f0d00c9;

    public static int play_next = 0x7f0d00ca;

    public static int play_playlist = 0x7f0d00cb;

    public static int playback_channel_description = 0x7f0d00cc;

    public static int playback_channel_name = 0x7f0d00cd;

    public static int playback_error = 0x7f0d00ce;

    public static int playback_settings = 0x7f0d00cf;

    public static int playlist_created = 0x7f0d00d0;

    public static int playlist_deleted = 0x7f0d00d1;

    public static int playlist_name_hint = 0x7f0d00d2;

    public static int playlist_shuffle = 0x7f0d00d3;

    public static int previous = 0x7f0d00d4;

    public static int queue = 0x7f0d00d5;

    public static int queue_position = 0x7f0d00d6;

    public static int remove_from_playlist = 0x7f0d00d9;

    public static int remove_from_queue = 0x7f0d00da;

    public static int rename = 0x7f0d00db;

    public static int reorder = 0x7f0d00dc;

    public static int repeat = 0x7f0d00dd;

    public static int repeat_all = 0x7f0d00de;

    public static int repeat_off = 0x7f0d00df;

    public static int repeat_one = 0x7f0d00e0;

    public static int save = 0x7f0d00e1;

    public static int scanning_music = 0x7f0d00e2;

    public static int search = 0x7f0d00e3;

    public static int select_playlist = 0x7f0d00e4;

    public static int settings = 0x7f0d00e6;

    public static int shuffle = 0x7f0d00e7;

    public static int shuffle_off = 0x7f0d00e8;

    public static int shuffle_on = 0x7f0d00e9;

    public static int shuffle_playlist = 0x7f0d00ea;

    public static int song_options = 0x7f0d00eb;

    public static int song_removed_from_playlist = 0x7f0d00ec;

    public static int song_removed_from_queue = 0x7f0d00ed;

    public static int songs_on_album = 0x7f0d00ee;

    public static int sort_album = 0x7f0d00ef;

    public static int sort_artist = 0x7f0d00f0;

    public static int sort_bpm = 0x7f0d00f1;

    public static int sort_by = 0x7f0d00f2;

    public static int sort_date_added = 0x7f0d00f3;

    public static int sort_duration = 0x7f0d00f4;

    public static int sort_title = 0x7f0d00f5;

    public static int sort_year = 0x7f0d00f6;

    public static int speed = 0x7f0d00f7;

    public static int speed_knots = 0x7f0d00f8;

    public static int switched_to_zone = 0x7f0d00fe;

    public static int tab_albums = 0x7f0d0100;

    public static int tab_artists = 0x7f0d0101;

    public static int tab_genres = 0x7f0d0102;

    public static int tab_playlists = 0x7f0d0103;

    public static int tab_songs = 0x7f0d0104;

    public static int unknown_album = 0x7f0d0108;

    public static int unknown_artist = 0x7f0d0109;

    public static int unknown_genre = 0x7f0d010a;

    public static int upcoming_songs = 0x7f0d010b;

    public static int volume_normalization_description = 0x7f0d010c;

    public static int volume_normalization_title = 0x7f0d010d;

    public static int waiting_for_gps = 0x7f0d010e;

    public static int zone_cruise = 0x7f0d010f;

    public static int zone_full_fart = 0x7f0d0110;

    public static int zone_hamn = 0x7f0d0111;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Zenrenix = 0x7f0e000f;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;

    public static int data_extraction_rules = 0x7f100001;

    private xml() {
    }
  }
}
