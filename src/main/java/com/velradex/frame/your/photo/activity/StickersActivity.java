/*
 * Shows the sticker drawables in a grid and returns the one the user taps. The grid position goes
 * into the static selectedPosition, and the result is set to RESULT_OK before the activity goes
 * back. Both the tap and the up arrow exit through onBackPressed, so they play the same
 * transition.
 */
package com.velradex.frame.your.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velradex.frame.your.photo.R;
import com.velradex.frame.your.photo.thumbs.StickerAdapter;

public class StickersActivity extends AppCompatActivity {

	/**
	 * Sticker drawables in grid order; a tapped position indexes this order as the adapter
	 * receives it.
	 */
	int[] stickerIds = {R.drawable.christmasic1, R.drawable.christmasic2, R.drawable.christmasic3, R.drawable.christmasic4, R.drawable.christmasic5, R.drawable.christmasic6, R.drawable.christmasic7, R.drawable.christmasic8, R.drawable.christmasic9, R.drawable.floweric1, R.drawable.floweric2, R.drawable.floweric3, R.drawable.floweric4, R.drawable.floweric5, R.drawable.floweric6, R.drawable.floweric7, R.drawable.floweric8, R.drawable.floweric9, R.drawable.funnyic1, R.drawable.funnyic2, R.drawable.funnyic3, R.drawable.funnyic4, R.drawable.funnyic5, R.drawable.funnyic6, R.drawable.funnyic7, R.drawable.funnyic8, R.drawable.funny9, R.drawable.loveic1, R.drawable.loveic2, R.drawable.loveic3, R.drawable.loveic4, R.drawable.loveic5, R.drawable.loveic6, R.drawable.loveic7, R.drawable.loveic8, R.drawable.loveic9, R.drawable.romantica1, R.drawable.romantica2, R.drawable.romantica3, R.drawable.romantica4, R.drawable.romantica5, R.drawable.romantica6, R.drawable.romantic7, R.drawable.romantic8, R.drawable.romantic9,R.drawable.weddingic2,R.drawable.weddingic1,R.drawable.weddingic3,R.drawable.weddingic4,R.drawable.weddingic5,R.drawable.weddingic6,R.drawable.weddingic7,R.drawable.weddingic8,R.drawable.weddingic9,R.drawable.beachic1,R.drawable.beachic2,R.drawable.beachic3,R.drawable.beachic4,R.drawable.beachic5,R.drawable.beachic6,R.drawable.beachic7,R.drawable.beachic8,R.drawable.beachic9,R.drawable.natureic1,R.drawable.natureic2,R.drawable.natureic3,R.drawable.natureic4,R.drawable.natureic5,R.drawable.natureic6,R.drawable.natureic7,R.drawable.natureic8,R.drawable.natureic9};
	/**
	 * Static, so the tapped position stays readable after this activity finishes; it keeps its
	 * previous value when the user leaves without tapping.
	 */
	static int selectedPosition;
	/**
	 * Holds this instance's support action bar in a public static field, so it stays reachable
	 * from outside the activity.
	 */
	public static ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stickers_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Stickers");
		actionBar = getSupportActionBar();
		GridView grid = (GridView) findViewById(R.id.grid);
		StickerAdapter adapter = new StickerAdapter(getApplicationContext(), stickerIds);
		grid.setAdapter(adapter);
		this.overridePendingTransition(R.anim.right_in,
			R.anim.left_out);
		grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The result is set before going back so the caller receives RESULT_OK rather than
				// the default cancel.
				setResult(Activity.RESULT_OK);
				StickersActivity.selectedPosition=position;
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate is routed through onBackPressed, so it takes the
			// same exit path as the back key.
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with the same right-in and left-out pair used on
		// entry.
		this.overridePendingTransition(R.anim.right_in,
			R.anim.left_out);
		finish();
	}
}
