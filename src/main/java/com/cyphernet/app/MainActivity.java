/*
 * Routes calls on the "cyphernet/media" channel to an AudioMediaPlugin. It also answers the calls
 * the plugin leaves waiting on a picker screen or a permission prompt. Each message is a list of a
 * method name and its arguments, and the plugin answers through the channel's MethodResult. A
 * waiting answer sits in plugin.pickResult until onActivityResult or onRequestPermissionsResult
 * takes it.
 */
package com.cyphernet.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import unnamed.AudioMediaPlugin;
import unnamed.DefaultCodec;
import unnamed.EngineMessenger;
import unnamed.FileTooLargeException;
import unnamed.MessageChannel;
import unnamed.MethodCall;
import unnamed.MethodResult;

/**
 * The app's start: binds the media channel to an AudioMediaPlugin and answers the picks and the
 * permission request that the plugin starts.
 */
public class MainActivity extends Activity {
    public EngineMessenger messenger;
    public AudioMediaPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new EngineMessenger();
        plugin = new AudioMediaPlugin(this);
        new MessageChannel(messenger, "cyphernet/media", new DefaultCodec(), 0).setHandler((message, reply) -> {
            // Item 0 is cast to the method name and item 1 is passed on unchanged, so a message
            // that is not a list of at least two items throws here.
            List<?> call = (List<?>) message;
            call((String) call.get(0), call.get(1), reply);
        });
    }

    /**
     * An IOException from the plugin becomes an error with code io and the exception's message, so
     * the call is still answered.
     */
    private void call(String method, Object arguments, MethodResult result) {
        try {
            plugin.onMethodCall(new MethodCall(method, arguments), result);
        } catch (IOException e) {
            result.error("io", e.getMessage(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 42 && requestCode != 43)
            return;
        MethodResult result = plugin.pickResult;
        // Clearing before answering means a repeated result for the same request finds null and
        // answers nothing a second time.
        plugin.pickResult = null;
        if (result == null)
            return;
        Uri uri = data == null ? null : data.getData();
        // A cancelled pick, or one that brings no data, answers success with null rather than an
        // error.
        if (resultCode != RESULT_OK || uri == null) {
            result.success(null);
            return;
        }
        try {
            // Code 42 reads the picked item with readImageAsJpeg and code 43 with readFileFromUri;
            // only the first field of the returned value goes back.
            result.success((requestCode == 42 ? plugin.readImageAsJpeg(uri) : plugin.readFileFromUri(uri)).first);
        } catch (FileTooLargeException e) {
            result.error("too_large", null, null);
        } catch (IOException e) {
            result.error("read", e.getMessage(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 41)
            return;
        MethodResult result = plugin.pickResult;
        plugin.pickResult = null;
        if (result == null)
            return;
        // An empty grant array counts as a denial. On a grant, startRecording runs again with no
        // arguments and answers the parked result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call("startRecording", null, result);
        } else {
            result.error("permission", null, null);
        }
    }
}
