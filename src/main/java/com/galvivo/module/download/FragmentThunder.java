/*
 * Shows the torrent download list screen. open starts HostActivity, which puts a FragmentThunder
 * into the window's content view. The fragment's view is a single title TextView.
 */
package com.galvivo.module.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lxf.djyqljyxyx.R;

/**
 * The torrent download list screen.
 */
public class FragmentThunder extends Fragment {
    /** The screen that hosts the list. */
    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After a recreation the fragment manager restores the fragment, so it is added only
            // on the first creation.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentThunder()).commit();
            }
        }
    }

    public static void open(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
        // the application.
        context.startActivity(new Intent(context, HostActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.download_list);
        return title;
    }
}
