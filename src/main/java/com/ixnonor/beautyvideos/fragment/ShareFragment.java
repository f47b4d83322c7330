package com.ixnonor.beautyvideos.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ixnonor.beautyvideos.R;

import java.io.File;

/**
 * Argument: "uri". Opens the share chooser once for it: a file (a path or a file:// uri) goes as a
 * content uri of the app's file provider (authority "<package>.provider") with read permission,
 * anything else as text.
 */
public class ShareFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getArguments() == null ? null : getArguments().getString("uri");
        if (uri == null || uri.isEmpty()) {
            return;
        }
        try {
            Context ctx = getContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (uri.startsWith("/") || uri.startsWith("file://")) {
                File file = uri.startsWith("/") ? new File(uri) : new File(Uri.parse(uri).getPath());
                Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                intent.setType(type == null ? "*/*" : type);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, uri);
            }
            startActivity(Intent.createChooser(intent, getString(R.string.share_with_friends)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
