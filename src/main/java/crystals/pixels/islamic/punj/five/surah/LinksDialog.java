/*
 * Shows a title-less dialog of ten shaking images and an exit button. Tapping an image reads a URI
 * from a string resource and sends it in an ACTION_VIEW intent, so whichever installed app handles
 * that URI opens it. The exit button closes the dialog and then finishes the MainActivity it was
 * given. The dialog takes its window from mainActivity, but it reads resources, loads the
 * animation and starts activities through the separate context c.
 */
package crystals.pixels.islamic.punj.five.surah;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.modernschool.Panj.Surtah.Five.Surahs.R;

public class LinksDialog extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Context used for resources, the animation and startActivity; it may be a different object
	 * from activity.
	 */
	Context context;
	/**
	 * Reused by every click; each image case builds a fresh Intent and overwrites it.
	 */
	Intent intent;
	ImageView auratImage,deenImage,ramadanImage,itikafImage,rabbanasImage,haramImage,aishaImage,shadiImage,khwahishatImage,kahfImage;
	Button exitButton;
	/**
	 * The activity that the exit button finishes; it is also the dialog's owner.
	 */
	MainActivity activity;
	
	public LinksDialog(Context c,MainActivity mainActivity) {
		// Passing mainActivity to super makes that activity the dialog's window owner.
		super(mainActivity);
		context=c;
		activity=mainActivity;
	}

	/**
	 * Every image case follows the same steps: build an ACTION_VIEW intent, parse its string
	 * resource as the URI, then start it. If no installed app can view the URI, startActivity
	 * throws ActivityNotFoundException, and that exception leaves onClick. To add a link, add a
	 * case here and register its view in onCreate.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.imgAurat:{
	
			intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getResources().getString(R.string.auratlink)));
            context.startActivity(intent);break;}
			
			case R.id.imgDeen:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.deenlink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgRamadan:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.ramadanlink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgItikaf:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.itikaflink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgRabbanas:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.rabbanaslink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgHaram:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.haramlink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgAisha:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.aishalink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgShadi:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.shadilink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgKhwahishat:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.khwahishatlink)));
	            context.startActivity(intent);break;}
				
			case R.id.imgKahf:{
				
				intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(context.getResources().getString(R.string.kahflink)));
	            context.startActivity(intent);break;}
				
			case R.id.btnExit:{
				// The dialog is dismissed before finishing the activity, so it is gone before its
				// owner window is taken down.
				dismiss();
				activity.finish();
				break;
			}
		
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		
		
		// A single Animation instance is loaded once and started on all ten images, so they shake
		// together.
		Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);

		auratImage=findViewById(R.id.imgAurat);
		auratImage.startAnimation(animShake);
		auratImage.setOnClickListener(this);
		
		deenImage=findViewById(R.id.imgDeen);
		deenImage.startAnimation(animShake);
		deenImage.setOnClickListener(this);
		
		ramadanImage=findViewById(R.id.imgRamadan);
		ramadanImage.startAnimation(animShake);
		ramadanImage.setOnClickListener(this);
		
		itikafImage=findViewById(R.id.imgItikaf);
		itikafImage.startAnimation(animShake);
		itikafImage.setOnClickListener(this);
		
		rabbanasImage=findViewById(R.id.imgRabbanas);
		rabbanasImage.startAnimation(animShake);
		rabbanasImage.setOnClickListener(this);
		
		haramImage=findViewById(R.id.imgHaram);
		haramImage.startAnimation(animShake);
		haramImage.setOnClickListener(this);
		
		aishaImage=findViewById(R.id.imgAisha);
		aishaImage.startAnimation(animShake);
		aishaImage.setOnClickListener(this);
		
		shadiImage=findViewById(R.id.imgShadi);
		shadiImage.startAnimation(animShake);
		shadiImage.setOnClickListener(this);
		
		khwahishatImage=findViewById(R.id.imgKhwahishat);
		khwahishatImage.startAnimation(animShake);
		khwahishatImage.setOnClickListener(this);
		
		kahfImage=findViewById(R.id.imgKahf);
		kahfImage.startAnimation(animShake);
		kahfImage.setOnClickListener(this);
		
		// The button gets no animation, but it shares this as its click listener and is told apart
		// by its id in onClick.
		exitButton=findViewById(R.id.btnExit);
		exitButton.setOnClickListener(this);

	}
	

}
