package com.obrodor.lib.imageloader.task;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.obrodor.lib.AppContext;
import com.obrodor.lib.imageloader.ImageLoadTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo of a contact from a URL of the form photo://contact/CONTACT_ID.
 */
public class ContactPhotoTask extends ImageLoadTask {

  public ContactPhotoTask() {
    super();
  }

  public ContactPhotoTask(Handler handler, String url) {
    super(handler, url, 0, 0);
  }

  @Override
  protected Bitmap decode(String url) {
    String contactId = Uri.parse(url).getLastPathSegment();
    if (contactId == null) {
      return null;
    }
    long id;
    try {
      id = Long.parseLong(contactId);
    } catch (NumberFormatException e) {
      return null;
    }
    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
        AppContext.getContext().getContentResolver(), contactUri);
    if (in == null) {
      return null;
    }
    try {
      return BitmapFactory.decodeStream(in);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // nothing to do
      }
    }
  }
}
