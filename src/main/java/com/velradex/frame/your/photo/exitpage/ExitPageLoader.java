/*
 * Keeps a local list of up to four promoted apps, with their icons saved as PNG files, in step
 * with a JSON list fetched over HTTP. refreshInBackground checks storage permission and runs
 * refreshAppList on a new thread. refreshAppList records in ExitActivity.showProgressImage whether
 * the device is offline, parses the stored JSON from ExitActivity.readAdsJson, and fetches the
 * remote list. While offline, fetchRemoteApps and downloadBitmap stay off the network, so the
 * remote list is parsed from the stored JSON and no icon is downloaded. syncLocalItems then
 * updates or rebuilds the local items and passes them to ExitActivity.saveAds only when something
 * changed.
 */
package com.velradex.frame.your.photo.exitpage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitPageLoader {
	/**
	 * Set once saveAds has written the ads file. MyMarshmallow reads this flag; while it is true, a
	 * storage grant there does not start a refresh.
	 */
	public static boolean adsSaved = false;

	/**
	 * Starts a refresh on a new thread only when READ or WRITE external storage is granted.
	 * Otherwise nothing happens.
	 */
	public static void refreshInBackground(final Context context) {
		if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)||
				(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					refreshAppList(context);
				}
			}).start();
		}
	}

	private static void refreshAppList(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True when there is no active network or it is not connecting. fetchRemoteApps and
		// downloadBitmap read this shared flag to decide whether to go online, so it has to be set
		// before either of them runs.
		ExitActivity.showProgressImage = (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting());
		ArrayList<AdItem> localItems = new ArrayList<AdItem>();
		// An empty local JSON leaves localItems empty, which later forces a full rebuild from the
		// remote items.
		String localJson = ExitActivity.readAdsJson();
		if(localJson.length() > 0) {
			localItems = ExitPageLoader.parseApps(localJson, false);
		}

		// Offline, this parses the same stored JSON again, so the sync below compares the stored
		// list with a copy of itself.
		ArrayList<AdItem> netItems = fetchRemoteApps();

		//We should make sure localItems is synced with netItems no matter through internet or not.
		syncLocalItems(localItems, netItems);
	}

	/**
	 * Merges netItems into localItems in place, matching them by position, and saves only when a
	 * name, link or icon changed. For each slot, a new package (app_link without the market
	 * prefix) replaces the link, package and icon and resets version to 0. With the same package,
	 * an icon is downloaded again when the remote version is higher, localUrl is null or empty, or
	 * the icon file no longer exists.
	 */
	private static void syncLocalItems(ArrayList<AdItem> localItems, ArrayList<AdItem> netItems) {
		boolean changeLocalFile = false;
		// The two lists are merged slot by slot only when both hold the same number of entries.
		// Otherwise localItems is rebuilt from netItems below.
		if(localItems.size() > 0 && localItems.size() == netItems.size()) {
			// This visits every slot of both lists. parseApps never keeps more than four.
			for (int i = 0; i < netItems.size(); i++) {
				AdItem newItem = netItems.get(i);
				AdItem item = localItems.get(i);
				// The icon URL is always copied, but on its own it does not mark the list as
				// changed.
				item.iconUrl = newItem.iconUrl;
				String newPackageName = newItem.appLink.replace("market://details?id=", "");
				if(!item.appName.equals(newItem.appName)) {
					item.appName = newItem.appName;
					changeLocalFile = true;
				}
				if(!newPackageName.equals(item.packageName)) {
					changeLocalFile = true;
					// If the download or save throws, the item keeps its old link and package, but
					// changeLocalFile is already true, so the list is still saved.
					try {
						Bitmap bitmap = downloadBitmap(newItem.iconUrl);
						item.localUrl = saveBitmap(bitmap, i);
						item.appLink = newItem.appLink;
						item.version = 0;
						item.packageName = newPackageName;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if(newItem.version > item.version) {
						changeLocalFile = true;
						try {
							Bitmap bitmap = downloadBitmap(newItem.iconUrl);
							item.localUrl = saveBitmap(bitmap, i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if(item.localUrl == null || item.localUrl.length() <= 0) {
							changeLocalFile = true;
							try {
								Bitmap bitmap = downloadBitmap(newItem.iconUrl);
								item.localUrl = saveBitmap(bitmap, i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							File localFile = new File(item.localUrl);
							if(!localFile.exists()) {
								changeLocalFile = true;
								try {
									Bitmap bitmap = downloadBitmap(newItem.iconUrl);
									item.localUrl = saveBitmap(bitmap, i);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		} else {
			//localItems is empty or holds another number of entries: rebuild localItems from netItems
			localItems.clear();
			// Each new item is added before its icon is fetched, so a failed download still leaves
			// the entry in the list without a new localUrl.
			changeLocalFile = true;
			if(netItems.size() > 0) {
				for (int i = 0; i < netItems.size(); i++) {
					AdItem newItem = netItems.get(i);
					AdItem item = new AdItem();
					try {
						item.appLink = newItem.appLink;
						item.appName = newItem.appName;
						item.iconUrl = newItem.iconUrl;
						String packageName = item.appLink.replace("market://details?id=", "");
						item.packageName = packageName;
						item.version = newItem.version;
						localItems.add(item);
						Bitmap bitmap = downloadBitmap(newItem.iconUrl);
						item.localUrl = saveBitmap(bitmap, i);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		if(changeLocalFile) {
			ExitActivity.saveAds(localItems);
		}
	}

	/**
	 * Returns null without any network access while showProgressImage marks the device offline. It
	 * also returns null when the request fails or the stream cannot be decoded.
	 */
	private static Bitmap downloadBitmap(String imageAddress) throws ExecutionException, InterruptedException {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream inputStream = null;

		if(!ExitActivity.showProgressImage) {
			try {
				URL url = new URL(imageAddress);
				connection = (HttpURLConnection)url.openConnection();
				inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(connection != null) {
					try {
						connection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return bitmap;
	}

		/* This method is used to save the downloaded image to our folder
    and returns the path of the image save*/

	private static String saveBitmap(Bitmap bitmap, int index) {
		// A null bitmap gives an empty path and a failed write gives null. Either value, stored in
		// localUrl, makes a later sync download the icon again.
		String path;
		if(bitmap == null) {
			path = "";
		} else {
			path = null;
			FileOutputStream fileOutputStream = null;
			try {
				// The name is closeImagePrefix plus the slot index, for example the prefix
				// followed by 2 and .png for the third item. Each slot therefore overwrites its
				// own icon, and the old file is deleted first.
				File file = new File(ExitActivity.closeImagePrefix + index + ".png");
				file.getParentFile().mkdirs();
				if(file.exists()) {
					file.delete();
				}

				fileOutputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				path = file.getAbsolutePath();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		}

		return path;
	}

	private static ArrayList<AdItem> fetchRemoteApps() {
		String json;
		ArrayList<AdItem> adItems;
		// Offline, the stored JSON is parsed with errors shown and used as the remote list.
		if(ExitActivity.showProgressImage) {
			String localJson = ExitActivity.readAdsJson();

			adItems = new ArrayList<AdItem>();
			if(localJson.length() > 0) {
				adItems = ExitPageLoader.parseApps(localJson, true);
			}
		} else {
			StringBuilder response = new StringBuilder();
			HttpURLConnection urlConnection = null;
			InputStream inputStream = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(ExitActivity.adsJsonUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Ten-second connect and read timeouts limit how long the background thread waits.
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				inputStream = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;

				while((line = reader.readLine()) != null) {
					response.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A partial response is discarded so that truncated JSON is never parsed; the
				// stored JSON is read below instead.
				if(response.length() > 0) {
					response.delete(0, response.length());
				}
			} finally {
				if(urlConnection != null) {
					urlConnection.disconnect();
				}

				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			String responseText = response.toString();
			boolean fromNetwork = false;
			if(responseText.length() > 0) {
				json = responseText;
				fromNetwork = true;
			} else {
				json = ExitActivity.readAdsJson();
			}

			if(json.length() > 0) {
				// Only network JSON is parsed with showErrors set, so a missing local_url is
				// logged there. The stored-JSON fallback is parsed quietly.
				adItems = ExitPageLoader.parseApps(json, fromNetwork);
			}else
				adItems = new ArrayList<AdItem>();
		}

		return adItems;
	}

	/**
	 * Reads the data array into AdItems and keeps at most four entries. local_url is optional. A
	 * missing app_name, app_icon, app_link or version throws JSONException, which ends the whole
	 * parse and returns the entries read so far. Malformed JSON or a missing data array gives an
	 * empty list.
	 */
	private static ArrayList<AdItem> parseApps(String json, boolean showErrors) {
		ArrayList<AdItem> items = new ArrayList<AdItem>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject != JSONObject.NULL) {
				JSONArray array = jsonObject.getJSONArray("data");
				if(array != null && array.length() > 0) {
					for(int index = 0; index < array.length(); index++) {
						JSONObject entry = array.getJSONObject(index);
						// Entries past index 3 are skipped, but getJSONObject still runs for them,
						// so a non-object entry later in the array can still end the parse.
						if(entry != JSONObject.NULL && index < 4) {
							AdItem item = new AdItem();
							item.appName = entry.getString("app_name");
							item.iconUrl = entry.getString("app_icon");
							try {
								item.localUrl = entry.getString("local_url");
							} catch (Exception e) {
								if(showErrors) {
									e.printStackTrace();
								}
							}
							item.appLink = entry.getString("app_link");
							item.version = entry.getInt("version");
							item.packageName = item.appLink.replace("market://details?id=", "");
							items.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return items;
	}
}
