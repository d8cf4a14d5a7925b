/*
 * Maps numeric download states to localized message strings and exposes that mapping to the
 * download library through the static DownloadTipInterface instance downloadTip, which simply
 * forwards to getDownloadTipString.
 */
package com.garralia.txtw.download;

import android.content.Context;

import com.garralia.txtw.R;
import com.melsarel.base.utils.download.interfaces.DownloadTipInterface;

public class LibDownloadUtil {
    public static DownloadTipInterface downloadTip = new DownloadTipInterface() {
        @Override
        public String getDownloadTip(Context context, int downloadState) {
            return getDownloadTipString(context, downloadState);
        }
    };

    /**
     * Get download status tips
     */
    public static String getDownloadTipString(Context context, int downloadState) {
        // Any state without a case, such as 0, 1 or anything above 12, returns this empty string.
        String strMessage = "";
        // Each case fetches one string resource; state 12, the status DownloadDao gives a finished
        // record whose file is missing, maps to the download-start text.
        switch (downloadState) {
        case 2:
            strMessage = context.getString(R.string.str_download_success);
            break;
        case 3:
            strMessage = context.getString(R.string.str_url_is_not_valid);
            break;
        case 4:
            strMessage = context.getString(R.string.str_network_file_error);
            break;
        case 5:
            strMessage = context.getString(R.string.str_not_enough_free_space_on_scard);
            break;
        case 6:
            strMessage = context.getString(R.string.str_not_enough_free_space_on_memory);
            break;
        case 7:
            strMessage = context.getString(R.string.str_no_network_is_currently);
            break;
        case 8:
            strMessage = context.getString(R.string.str_unknow_host);
            break;
        case 9:
            strMessage = context.getString(R.string.str_socket_time_out);
            break;
        case 10:
            strMessage = context.getString(R.string.str_download_error);
            break;
        case 11:
            strMessage = context.getString(R.string.str_cancel_download);
            break;
        case 12:
            strMessage = context.getString(R.string.str_download_start);
            break;
        }

        return strMessage;
    }
}
