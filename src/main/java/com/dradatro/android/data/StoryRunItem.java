/*
 * Builds the description of one story run audio track from a database cursor row. Ids, language
 * and progress come from named columns, and the constructor derives the full and preview mp3
 * names, their remote paths under a hash-named folder, and their locations in the app's files
 * directory. Every field is final and computed once. The only live check is
 * isAudioTrailerDownloaded, which tests the preview file on disk.
 */
package com.dradatro.android.data;

import android.content.Context;
import android.database.Cursor;

import com.dradatro.android.fragments.StoryRunningDetailsFragment;
import com.dradatro.android.roadbike.lite.R;

import java.io.File;
import java.security.MessageDigest;

public class StoryRunItem
{
    public final int id;
    public final String language;
    public final String storyRunKey;
    public final String videoTrailerId;
    public final String voiceOverArtist;
    public final long lastProgress;

    public final String previewRemoteFileName;
    public final String previewFileName;
    public final String previewLocalFileName;
    public final File previewLocalFile;

    public final String remoteFolder;
    public final String remoteFileName;
    public final String localFileName;
    public final String fileName;
    public final File localFile;

    public StoryRunItem( final String theStoryRunKey, final Cursor theCursor, Context context)
    {
        storyRunKey = theStoryRunKey;
        id = theCursor.getInt(theCursor.getColumnIndex("_id"));
        language = theCursor.getString(theCursor.getColumnIndex("language"));
        videoTrailerId = theCursor.getString(theCursor.getColumnIndex("video_trailer_id"));
        lastProgress = theCursor.getLong(theCursor.getColumnIndex("last_progress"));
        // The local variable shadows the field. The field receives the name after appendLabeled
        // prefixes it with the localized speaker label.
        String voiceOverArtist = theCursor.getString(theCursor.getColumnIndex("voice_over_artist"));

        StringBuilder sb = new StringBuilder();
        StoryRunningDetailsFragment.appendLabeled(sb, context.getString(R.string.speaker), voiceOverArtist);

        this.voiceOverArtist = sb.toString();


        // A key of "k" and language "en" give k_en.mp3 and k_preview_en.mp3.
        fileName = theStoryRunKey + '_' + language + ".mp3";
        previewFileName = theStoryRunKey + "_preview_" + language + ".mp3";

        remoteFolder = getS3DirectoryHash(theStoryRunKey, "STORY_SECRET_KEY_PLACEHOLDER");
        remoteFileName = remoteFolder + fileName;
        previewRemoteFileName = remoteFolder + previewFileName;

        localFile = new File(context.getFilesDir(), fileName);
        previewLocalFile = new File(context.getFilesDir(), previewFileName);

        localFileName = localFile.getAbsolutePath();
        previewLocalFileName = previewLocalFile.getAbsolutePath();
    }

    public boolean isAudioTrailerDownloaded(Context context)
    {
        // Reports only whether a file exists at the preview path fixed at construction, regardless
        // of its contents.
        return previewLocalFile.exists();
    }

    private final String getS3DirectoryHash(String storyRunKey, String storySecretKey)
    {
        String hashString = "";
        try
        {
            // Hashes the text --key--secret-- with MD5 and writes each of the 16 digest bytes as
            // two lowercase hex digits, giving 32 characters plus a trailing slash.
            final StringBuffer value = new StringBuffer().append("--").append(storyRunKey).append("--").append(storySecretKey).append("--");
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.toString().getBytes(), 0, value.length());
            final byte[] md5hash = messageDigest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md5hash.length; i++)
            {
                String hashByte = Integer.toHexString(0xFF & md5hash[i]);
                // Pads single-digit bytes, so 0x0a becomes 0a rather than a.
                while (hashByte.length() < 2)
                    hashByte = '0' + hashByte;
                hexString.append(hashByte);
            }
            hexString.append("/");
            hashString = hexString.toString();
        }
        catch (Exception e)
        {
            // On any failure the empty string is returned, so remote names fall back to the bare
            // file names.
            e.printStackTrace();
        }

        return hashString;
    }
}
