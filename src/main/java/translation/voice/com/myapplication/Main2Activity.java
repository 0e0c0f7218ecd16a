/*
 * Runs a speech dictation screen. The user picks a recognition language in a spinner, then taps
 * the microphone or ticks an auto-listen box, and each recognized phrase is appended to an
 * editable text box that can be copied, cleared or shared. getLangCode writes the chosen language
 * into the single mSpeechRecognizerIntent that every startListening call reuses.
 * SpeechRecognitionListener sets the IsSttActive flag, and the five-second runnable reads that
 * flag before it restarts the recognizer. A separate path fetches a URL into a private file with
 * downloadFile, reads it back with readTxtFile, and goForOnlineSuggetions puts the first parsed
 * suggestion into the text box; GoogleTransaltor runs that path on a worker thread.
 */
package translation.voice.com.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own navigation-drawer listener and its own click listener. onClick tells the
 * copy, delete, share and microphone views apart by view id.
 */
public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener
{
    /**
     * View references filled in by IntializeViews. Any handler that reads them must run after that
     * call in onCreate.
     */
    public TextView speak,Title,LanTitle,FontTitle,FontTestEn,FontTestAr;
    public ImageButton menuButton;
    public Toolbar toolbar;
    public PopupMenu popup;
    public ImageView copy_click,delelete_click,share_click, SpeakButton;
    /**
     * content holds the text box value after the last recognition result has been appended.
     */
    public String content,lang_name;
    public Spinner SpinnerLan;
    public EditText ContentText;
    public CheckBox CheckAutoStt;
    public SpeechRecognizer mSpeechRecognizer;
    /**
     * True between onReadyForSpeech and onEndOfSpeech or onError. The auto-listen runnable checks
     * it so it doesn't call startListening during an active session.
     */
    public boolean IsSttActive;
    /**
     * One shared recognition request. getLangCode updates its language extra in place, so later
     * listening sessions use the new language without building a new intent.
     */
    public Intent  mSpeechRecognizerIntent;
    /**
     * The handler is created with the activity on the main thread, so the runnable posted here
     * runs on the UI thread and can touch views and the recognizer.
     */
    public Handler handler = new Handler();
    public Animation zoom_in_and_out_fast;
    public AlertDialog alertDialog;
    /**
     * LangName is the display string of the selected spinner entry. LangCode is the recognizer
     * language value that getLangCode looks up for it.
     */
    public String LangName,FontName,LangCode,FontCode;
    /**
     * When LangLastPosition is true, the next spinner callback restores LangPosition instead of
     * taking the tapped position, and then clears the flag so the restore happens only once.
     */
    public boolean LangLastPosition,FontLastPosition;
    /**
     * LangPosition is the index of the last language the user chose. It is the index that gets
     * restored when LangLastPosition is set.
     */
    public int LangPosition,FontPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // IntializeViews must run before anything below, because the popup anchor, the checkbox,
        // the spinner and the click handlers all read the fields it assigns.
        IntializeViews();
        checkAndRequestPermissions();
        // If the recognizer can't be created, the stack trace is printed and setup continues.
        // Later calls on it are each wrapped in their own try blocks.
        try
        {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // This sets the initial language extra. getLangCode overwrites the same key each time
            // the spinner selection changes.
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,LangCode);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
            mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The popup menu is anchored to menuButton, which is why this comes after IntializeViews.
        // Each tap on the button shows the same popup instance.
        popup = new PopupMenu(this, menuButton);
        popup.getMenuInflater().inflate(R.menu.drawermenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuClickListener());
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popup.show();
            }
        });
        CheckAutoStt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Unticking the box removes pending runs of the runnable, so no new session is
                    // started. A session that is already listening still finishes normally.
                    if (!CheckAutoStt.isChecked())
                    {
                        handler.removeCallbacks(runnable);

                    }
                    else
                    {
                        // Ticking the box starts the loop at once with post, and the loop then
                        // keeps itself going. Without a network the box is unticked again, so the
                        // shown state matches the fact that no loop is running.
                        if(isInternetOn())
                        {
                            handler.post(runnable);
                        }
                        else
                        {
                            CheckAutoStt.setChecked(false);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // The adapter has to be attached before the listener is registered. Once the spinner
        // reports a selection to the listener, LangName and LangCode get their values.
        LanguagesList();
        SpinnerLan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Switching language clears any dictated text, so text recognized in one language
                // is not mixed with the next.
                if(!ContentText.getText().toString().trim().equals(""))
                {
                    ContentText.getText().clear();
                }
                // Example: LangPosition is 5, LangLastPosition is true, and the user taps index
                // 12. The name at 5 is taken, the spinner is set back to 5, and the flag becomes
                // false. A later tap on 12 then stores 12.
                if(LangLastPosition)
                {
                    LangName = parent.getItemAtPosition(LangPosition).toString();
                    SpinnerLan.setSelection(LangPosition);
                    LangLastPosition=false;
                }
                else
                {
                    LangPosition = position;
                    LangName = parent.getItemAtPosition(position).toString();
                }
                // This runs for both branches, so the intent always follows whichever LangName was
                // just chosen.
                getLangCode();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Builds the spinner entries from localized string resources. The order here is only the
     * display order, because getLangCode matches by string and not by index.
     */
    public void LanguagesList()
    {
        List<String> categories = new ArrayList<String>();
        categories.add(getResources().getString(R.string.arabic_kuwait_name));
        categories.add(getResources().getString(R.string.arabic_qatar_name));
        categories.add(getResources().getString(R.string.arabic_uae_name));
        categories.add(getResources().getString(R.string.arabic_morocco_name));
        categories.add(getResources().getString(R.string.arabic_algeria_name));
        categories.add(getResources().getString(R.string.arabic_saudi_arabia_name));
        categories.add(getResources().getString(R.string.arabic_egypt_name));
        categories.add(getResources().getString(R.string.afrikaans_name));
        categories.add(getResources().getString(R.string.basque_name));
        categories.add(getResources().getString(R.string.bulgarian_name));
        categories.add(getResources().getString(R.string.catalan_name));
        categories.add(getResources().getString(R.string.czech_name));
        categories.add(getResources().getString(R.string.dutch_name));
        categories.add(getResources().getString(R.string.english_australia_name));
        categories.add(getResources().getString(R.string.english_india_name));
        categories.add(getResources().getString(R.string.english_new_zealand_name));
        categories.add(getResources().getString(R.string.english_south_frica_name));
        categories.add(getResources().getString(R.string.english_uk_name));
        categories.add(getResources().getString(R.string.english_us_name));
        categories.add(getResources().getString(R.string.finnish_name));
        categories.add(getResources().getString(R.string.french_name));
        categories.add(getResources().getString(R.string.galician_name));
        categories.add(getResources().getString(R.string.german_name));
        categories.add(getResources().getString(R.string.hindi_name));
        categories.add(getResources().getString(R.string.hebrew_name));
        categories.add(getResources().getString(R.string.hungarian_name));
        categories.add(getResources().getString(R.string.icelandic_name));
        categories.add(getResources().getString(R.string.italian_name));
        categories.add(getResources().getString(R.string.indonesian_name));
        categories.add(getResources().getString(R.string.japanese_name));
        categories.add(getResources().getString(R.string.korean_name));
        categories.add(getResources().getString(R.string.latin_name));
        categories.add(getResources().getString(R.string.mandarin_chinese_name));
        categories.add(getResources().getString(R.string.malaysian_name));
        categories.add(getResources().getString(R.string.norwegian_name));
        categories.add(getResources().getString(R.string.polish_name));
        categories.add(getResources().getString(R.string.portuguese_name));
        categories.add(getResources().getString(R.string.romanian_name));
        categories.add(getResources().getString(R.string.russian_name));
        categories.add(getResources().getString(R.string.serbian_name));
        categories.add(getResources().getString(R.string.slovak_name));
        categories.add(getResources().getString(R.string.spanish_spain_name));
        categories.add(getResources().getString(R.string.spanish_us_name));
        categories.add(getResources().getString(R.string.spanish_argentina_name));
        categories.add(getResources().getString(R.string.spanish_bolivia_name));
        categories.add(getResources().getString(R.string.spanish_domi_repub_name));
        categories.add(getResources().getString(R.string.spanish_ecuador_name));
        categories.add(getResources().getString(R.string.spanish_el_salvador_name));
        categories.add(getResources().getString(R.string.spanish_guatemala_name));
        categories.add(getResources().getString(R.string.spanish_honduras_name));
        categories.add(getResources().getString(R.string.spanish_mexico_name));
        categories.add(getResources().getString(R.string.spanish_nicaragua_name));
        categories.add(getResources().getString(R.string.spanish_panama_name));
        categories.add(getResources().getString(R.string.spanish_paraguay_name));
        categories.add(getResources().getString(R.string.spanish_peru_name));
        categories.add(getResources().getString(R.string.spanish_puerto_rico_name));
        categories.add(getResources().getString(R.string.spanish_uruguay_name));
        categories.add(getResources().getString(R.string.spanish_venezuela_name));
        categories.add(getResources().getString(R.string.swedish_name));
        categories.add(getResources().getString(R.string.simplified_hong_kong_name));
        categories.add(getResources().getString(R.string.tamil_name));
        categories.add(getResources().getString(R.string.traditional_taiwan_name));
        categories.add(getResources().getString(R.string.turkish_name));
        categories.add(getResources().getString(R.string.yue_chinese_tradi_hk_name));
        categories.add(getResources().getString(R.string.zulu_name));
        // spinner_item styles the closed spinner, and the support dropdown layout styles the open
        // list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        SpinnerLan.setAdapter(dataAdapter);
    }

    /**
     * Maps LangName to a language value by comparing it against each display string in turn and
     * taking the first match. If nothing matches, LangCode keeps its previous value. In both cases
     * that value is written back into the shared intent. A null LangName or a missing resource
     * throws, and the catch only prints the exception, so the intent is left as it was.
     */
    public void getLangCode()
    {
        try
        {
            // Comparisons use the localized display strings, so they match the spinner entries as
            // long as both come from the same resource values. Two resources with equal text would
            // both resolve to whichever branch comes first.
            if (LangName.equals(getResources().getString(R.string.afrikaans_name)))
            {
                LangCode = getResources().getString(R.string.afrikaans_code);
            }
            else if (LangName.equals(getResources().getString(R.string.hindi_name)))
            {
                // The Hindi and Tamil branches read the resources named hindi and tamil, not
                // resources with a _code suffix like the other branches.
                LangCode = getResources().getString(R.string.hindi);
            }
            else if (LangName.equals(getResources().getString(R.string.tamil_name)))
            {
                LangCode = getResources().getString(R.string.tamil);
            }
            else if (LangName.equals(getResources().getString(R.string.basque_name)))
            {
                LangCode = getResources().getString(R.string.basque_code);
            }
            else if (LangName.equals(getResources().getString(R.string.bulgarian_name)))
            {
                LangCode = getResources().getString(R.string.bulgarian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.catalan_name)))
            {
                LangCode = getResources().getString(R.string.catalan_code);
            }
            else if (LangName.equals(getResources().getString(R.string.arabic_egypt_name)))
            {
                LangCode = getResources().getString(R.string.arabic_egypt_code);
            }
            else if (LangName.equals(getResources().getString(R.string.arabic_kuwait_name)))
            {
                LangCode = getResources().getString(R.string.arabic_kuwait_code);
            }
            else if (LangName.equals(getResources().getString(R.string.arabic_qatar_name)))
            {
                LangCode = getResources().getString(R.string.arabic_qatar_code);
            }
            else if (LangName.equals(getResources().getString(R.string.arabic_uae_name)))
            {
                LangCode = getResources().getString(R.string.arabic_uae_code);
            }
            else if (LangName.equals(getResources().getString(R.string.arabic_morocco_name)))
            {
                LangCode = getResources().getString(R.string.arabic_morocco_code);
            }
            else if (LangName.equals(getResources().getString(R.string.arabic_algeria_name)))
            {
                LangCode = getResources().getString(R.string.arabic_algeria_code);
            }
            else if (LangName.equals(getResources().getString(R.string.arabic_saudi_arabia_name)))
            {
                LangCode = getResources().getString(R.string.arabic_saudi_arabia_code);
            }
            else if (LangName.equals(getResources().getString(R.string.czech_name)))
            {
                LangCode = getResources().getString(R.string.czech_code);
            }
            else if (LangName.equals(getResources().getString(R.string.dutch_name)))
            {
                LangCode = getResources().getString(R.string.dutch_code);
            }
            else if (LangName.equals(getResources().getString(R.string.english_australia_name)))
            {
                LangCode = getResources().getString(R.string.english_australia_code);
            }
            else if (LangName.equals(getResources().getString(R.string.english_india_name)))
            {
                LangCode = getResources().getString(R.string.english_india_code);
            }
            else if (LangName.equals(getResources().getString(R.string.english_new_zealand_name)))
            {
                LangCode = getResources().getString(R.string.english_new_zealand_code);
            }
            else if (LangName.equals(getResources().getString(R.string.english_south_frica_name)))
            {
                LangCode = getResources().getString(R.string.english_south_frica_code);
            }
            else if (LangName.equals(getResources().getString(R.string.english_uk_name)))
            {
                LangCode = getResources().getString(R.string.english_uk_code);
            }
            else if (LangName.equals(getResources().getString(R.string.english_us_name)))
            {
                LangCode = getResources().getString(R.string.english_us_code);
            }
            else if (LangName.equals(getResources().getString(R.string.finnish_name)))
            {
                LangCode = getResources().getString(R.string.finnish_code);
            }
            else if (LangName.equals(getResources().getString(R.string.french_name)))
            {
                LangCode = getResources().getString(R.string.french_code);
            }
            else if (LangName.equals(getResources().getString(R.string.galician_name)))
            {
                LangCode = getResources().getString(R.string.galician_code);
            }
            else if (LangName.equals(getResources().getString(R.string.german_name)))
            {
                LangCode = getResources().getString(R.string.german_code);
            }
            else if (LangName.equals(getResources().getString(R.string.hebrew_name)))
            {
                LangCode = getResources().getString(R.string.hebrew_code);
            }
            else if (LangName.equals(getResources().getString(R.string.hungarian_name)))
            {
                LangCode = getResources().getString(R.string.hungarian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.icelandic_name)))
            {
                LangCode = getResources().getString(R.string.icelandic_code);
            }
            else if (LangName.equals(getResources().getString(R.string.italian_name)))
            {
                LangCode = getResources().getString(R.string.italian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.indonesian_name)))
            {
                LangCode = getResources().getString(R.string.indonesian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.japanese_name)))
            {
                LangCode = getResources().getString(R.string.japanese_code);
            }
            else if (LangName.equals(getResources().getString(R.string.korean_name)))
            {
                LangCode = getResources().getString(R.string.korean_code);
            }
            else if (LangName.equals(getResources().getString(R.string.latin_name)))
            {
                LangCode = getResources().getString(R.string.latin_code);
            }
            else if (LangName.equals(getResources().getString(R.string.mandarin_chinese_name)))
            {
                LangCode = getResources().getString(R.string.mandarin_chinese_code);
            }
            else if (LangName.equals(getResources().getString(R.string.traditional_taiwan_name)))
            {
                LangCode = getResources().getString(R.string.traditional_taiwan_code);
            }
            else if (LangName.equals(getResources().getString(R.string.simplified_hong_kong_name)))
            {
                LangCode = getResources().getString(R.string.simplified_hong_kong_code);
            }
            else if (LangName.equals(getResources().getString(R.string.yue_chinese_tradi_hk_name)))
            {
                LangCode = getResources().getString(R.string.yue_chinese_tradi_hk_code);
            }
            else if (LangName.equals(getResources().getString(R.string.malaysian_name)))
            {
                LangCode = getResources().getString(R.string.malaysian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.norwegian_name)))
            {
                LangCode = getResources().getString(R.string.norwegian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.polish_name)))
            {
                LangCode = getResources().getString(R.string.polish_code);
            }
            else if (LangName.equals(getResources().getString(R.string.portuguese_name)))
            {
                LangCode = getResources().getString(R.string.portuguese_code);
            }
            else if (LangName.equals(getResources().getString(R.string.romanian_name)))
            {
                LangCode = getResources().getString(R.string.romanian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.russian_name)))
            {
                LangCode = getResources().getString(R.string.russian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.serbian_name)))
            {
                LangCode = getResources().getString(R.string.serbian_code);
            }
            else if (LangName.equals(getResources().getString(R.string.slovak_name)))
            {
                LangCode = getResources().getString(R.string.slovak_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.turkish_name)))
            {
                LangCode = getResources().getString(R.string.turkish_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_spain_name)))
            {
                LangCode = getResources().getString(R.string.spanish_spain_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_us_name)))
            {
                LangCode = getResources().getString(R.string.spanish_us_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_argentina_name)))
            {
                LangCode = getResources().getString(R.string.spanish_argentina_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_bolivia_name)))
            {
                LangCode = getResources().getString(R.string.spanish_bolivia_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_domi_repub_name)))
            {
                LangCode = getResources().getString(R.string.spanish_domi_repub_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_ecuador_name)))
            {
                LangCode = getResources().getString(R.string.spanish_ecuador_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_el_salvador_name)))
            {
                LangCode = getResources().getString(R.string.spanish_el_salvador_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_guatemala_name)))
            {
                LangCode = getResources().getString(R.string.spanish_guatemala_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_honduras_name)))
            {
                LangCode = getResources().getString(R.string.spanish_honduras_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_mexico_name)))
            {
                LangCode = getResources().getString(R.string.spanish_mexico_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_nicaragua_name)))
            {
                LangCode = getResources().getString(R.string.spanish_nicaragua_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_panama_name)))
            {
                LangCode = getResources().getString(R.string.spanish_panama_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_paraguay_name)))
            {
                LangCode = getResources().getString(R.string.spanish_paraguay_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_peru_name)))
            {
                LangCode = getResources().getString(R.string.spanish_peru_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_puerto_rico_name)))
            {
                LangCode = getResources().getString(R.string.spanish_puerto_rico_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_uruguay_name)))
            {
                LangCode = getResources().getString(R.string.spanish_uruguay_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.spanish_venezuela_name)))
            {
                LangCode = getResources().getString(R.string.spanish_venezuela_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.swedish_name)))
            {
                LangCode = getResources().getString(R.string.swedish_code);
            }
            else  if (LangName.equals(getResources().getString(R.string.zulu_name)))
            {
                LangCode = getResources().getString(R.string.zulu_code);
            }
            // This runs after the chain whether or not a branch matched, so the next
            // startListening picks up the result.
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,LangCode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cleanup step has its own try, so a failure removing callbacks still lets the
        // recognizer be destroyed. Removing the callbacks stops the self-reposting loop from
        // touching the activity after it is destroyed.
        try
        {
            handler.removeCallbacks(runnable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            mSpeechRecognizer.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Auto-listen loop. Each run starts a session if none is active, then schedules itself again
     * five seconds later. Only handler.removeCallbacks stops it, and that happens from the
     * checkbox, the copy, delete and share buttons, and onDestroy.
     */
    public Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // IsSttActive keeps the loop from restarting a session that is still in progress.
                // A false flag with a recognizer that is already busy ends in an exception, which
                // the catch prints.
                if (!IsSttActive)
                {
                    try
                    {
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The repost is outside both try blocks, so the loop keeps running even when starting
            // a session fails, for example with no recognizer.
            handler.postDelayed(runnable, 5000);

        }
    };

    /**
     * Downloads the URL into the private text file, parses it as a JSON array, and puts the first
     * comma-separated suggestion into the text box. Nothing happens if the download fails. A
     * JSONException, for example when the top-level array has fewer than two elements or an
     * element isn't an array, is caught and printed.
     */
    public void goForOnlineSuggetions(String url){
        // This changes the thread policy so that network and disk access on the calling thread is
        // permitted. It applies only above API level 9.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (downloadFile(url))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(readTxtFile());
                if (jsonArray.length() > 0)
                {
                    // The expected shape is an outer array whose element 1 is itself an array, and
                    // whose first element holds the list of suggestion entries read below.
                    JSONArray suggestionGroups = jsonArray.getJSONArray(1);
                    JSONArray wordSuggestions = suggestionGroups.getJSONArray(0);
                    // Only indices 0 and 1 of wordSuggestions are looked at. Any later index hits
                    // the break.
                    for (int j = 0; j < wordSuggestions.length(); j++) {
                        if (j == 0) {
                            String CWord = wordSuggestions.getString(j);
                            String inpoutWord = suggestionGroups.get(0).toString();
                            String targetContent = CWord + inpoutWord;
                        }
                        else if (j == 1) {
                            String TargetWord = wordSuggestions.getString(j);
                            // Example: the entry at index 1 is the string ["hello","world"].
                            // Removing brackets gives "hello","world", removing quotes gives
                            // hello,world, and splitting gives {hello, world}. The text box is
                            // then set to hello.
                            TargetWord = TargetWord.replaceAll("\\[", "").replaceAll("\\]", "");
                            TargetWord = TargetWord.replaceAll("\"", "");
                            String[] strArray = TargetWord.split(",");
                            // Only k == 0 acts, so the text box gets the first piece alone and the
                            // rest of the split is ignored.
                            for (int k = 0; k < strArray.length; k++)
                            {
                                if (k == 0) {
                                    String s = strArray[k];
                                    Log.e("TargetWord", j + "=" + s);
                                    ContentText.setText(s);
                                }
                            }
                        }
                        else break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Streams the response body of url1 into text.txt in the app's private directory and returns
     * true only if every byte was copied and both streams closed without error. Any exception,
     * such as a malformed URL, a timeout or an I/O failure, is printed and logged, and the method
     * returns false.
     */
    public boolean downloadFile(String url1)
    {
        boolean flag = false;
        BufferedInputStream input = null;
        FileOutputStream output = null;
        try
        {
            File file;
            URL url = new URL(url1);
            URLConnection conection = url.openConnection();
            // The read timeout is 5 seconds and the connect timeout is 10 seconds. Either one
            // expiring throws and leads to a false result.
            conection.setReadTimeout(5 * 1000);
            conection.setConnectTimeout(10 * 1000);

            // download the file
            input = new BufferedInputStream(conection.getInputStream(), 5 * 1024);
            file = new File(this.getDir("filesdir", Context.MODE_PRIVATE) + "/text.txt");
            // The old file is deleted and a new one created, so the file holds only this response
            // and not the end of a longer earlier one.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            output = new FileOutputStream(file);
            byte data[] = new byte[5 * 1024];
            int count;
            // read returns -1 at end of stream. Writing exactly count bytes matters because the
            // last read usually fills only part of the 5 KB buffer.
            while ((count = input.read(data)) != -1)
            {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            // The flag is set only after flush and close have succeeded, so a failure during
            // writing or closing still returns false.
            flag = true;
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("exce", e.toString());
        }
        finally
        {
            // Closing again after a success does nothing; after a failure it frees the handles.
            try
            {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return flag;
    }
    /**
     * Reads the file written by downloadFile and joins its lines without separators, so a file
     * with the lines "a" and "b" gives "ab". An empty file gives an empty string. It must be
     * called after a successful downloadFile, because that is what creates the file.
     */
    public String readTxtFile()
    {
        String s = "";
        String part;
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(new File(this.getDir("filesdir", Context.MODE_PRIVATE) + "/text.txt")));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        while (true)
        {
            try
            {
                // readLine returns null at end of file, and that null is the only way out of this
                // loop.
                part = in.readLine();
                if (part != null)
                    s += part;
                else
                    break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Copy, delete and share all untick auto-listen and cancel the loop first, so the text isn't
     * changed by a new recognition result while the user is acting on it. Text that is blank after
     * trimming only shows a Snackbar.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;
            case R.id.btn_copy:
                CheckAutoStt.setChecked(false);
                handler.removeCallbacks(runnable);
                if(ContentText.getText().toString().trim().equals(""))
                {
                   Snackbar.make(findViewById(R.id.RelativeLayout1), "No text found", Snackbar.LENGTH_LONG).show();
                }
                else
                {
                    // The application context is passed so that the clipboard service lookup
                    // doesn't depend on this activity instance.
                    setClipboard(getApplicationContext(), ContentText.getText().toString());
                }
                break;
            case R.id.btn_delete:
                CheckAutoStt.setChecked(false);
                handler.removeCallbacks(runnable);
                if(ContentText.getText().toString().trim().equals(""))
                {
                    Snackbar.make(findViewById(R.id.RelativeLayout1), "No text found", Snackbar.LENGTH_LONG).show();
                }
                else
                {
                    ContentText.getText().clear();
                }
                break;
            case R.id.btn_share:
                handler.removeCallbacks(runnable);
                CheckAutoStt.setChecked(false);
                if(ContentText.getText().toString().trim().equals(""))
                {
                    Snackbar.make(findViewById(R.id.RelativeLayout1), "No text found", Snackbar.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        // The chooser lets the user pick any app that accepts plain text through
                        // the send action.
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, ContentText.getText().toString());
                        sharingIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sharingIntent, "Share text to.."));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            // Manual microphone tap. Listening starts only when a network is connected. Without
            // one, auto-listen is unticked and a Snackbar explains why.
            case R.id.SpeakButton:
                SpeakButton.setClickable(true);
                if (isInternetOn())
                {
                    try
                    {
                        SpeakButton.startAnimation(zoom_in_and_out_fast);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        // The button is disabled before startListening so a second tap can't start
                        // an overlapping session. It is enabled again by onEndOfSpeech or onError,
                        // or at once if startListening throws.
                        SpeakButton.setEnabled(false);
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        SpeakButton.setEnabled(true);
                    }
                }
                else
                {
                    CheckAutoStt.setChecked(false);
                    Snackbar.make(findViewById(R.id.RelativeLayout1), "No Internet connected", Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Runs goForOnlineSuggetions on the AsyncTask worker thread, with the URL as the first
     * parameter. It keeps any exception in the exception field instead of letting it reach the
     * executor, and its result is always null.
     */
    public class GoogleTransaltor extends AsyncTask<String, String, String> {
        public Exception exception;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
        @Override
        protected String doInBackground(String... params) {
            try {
                goForOnlineSuggetions(params[0]);
            } catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Handles the overflow popup items: rate opens the store listing, share sends the app's share
     * text, and privacy opens a browser. Returning true marks every item as handled, including
     * about, which does nothing.
     */
    public class MyMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        public MyMenuClickListener() {

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.rate:
                    rateApp();
                    break;
                case R.id.share:
                    shareMessage(getResources().getString(R.string.app_name), getResources().getString(R.string.share_message));
                    break;
                case R.id.privacy:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/2017/12/welcome-note.html"));
                    startActivity(browserIntent);
                    break;
                case R.id.about:
                    break;
            }
            return true;
        }
    }
    /**
     * Callbacks from the recognizer. They keep IsSttActive, the microphone button and the speak
     * prompt in step with the session state, and they append results to the text box.
     */
    protected class SpeechRecognitionListener implements RecognitionListener {
        @Override
        public void onEndOfSpeech() {
            try {
                // Clearing the flag here lets the next run of the auto-listen loop start a new
                // session.
                IsSttActive = false;
                SpeakButton.setEnabled(true);
                speak.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int error) {
            // An error resets the same state as end of speech, so the button and the auto-listen
            // loop recover after no-match, timeout or network errors.
            SpeakButton.setEnabled(true);
            speak.setVisibility(View.VISIBLE);
            IsSttActive = false;
        }

        @Override
        public void onResults(Bundle results) {
            try {
                // Only the top match is used. A null or empty list throws, which is caught, and
                // the text is left unchanged.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Example: the box holds hello and the top match is world, so the box becomes
                // hello world. An empty box gets a leading space, giving " world".
                content = ContentText.getText().toString() + " " + matches.get(0);
                ContentText.setText(content);
                // Listening restarts right after each result, so dictation goes on without another
                // tap until an error or end of speech stops the cycle.
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onReadyForSpeech(Bundle params) {
            try {
                // The speak prompt is hidden and the flag set as soon as the recognizer is ready,
                // which is before any speech arrives, so the loop leaves this session alone.
                SpeakButton.setEnabled(false);
                speak.setVisibility(View.INVISIBLE);
                IsSttActive = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

    }
    /**
     * Below API level 11 the older text clipboard is used. From API level 11 on, the text is set
     * as the primary clip with the label Copied Text. Both branches end with the same toast.
     */
    public void setClipboard(Context context, String text) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getApplicationContext(), "Copy text", Toast.LENGTH_SHORT).show();
    }
    /**
     * Tries the store app link first. If no app handles it, the exception leads to the web store
     * page, and after that the activity finishes. If the web page also fails, nothing else
     * happens.
     */
    public void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dictationapp"));
            startActivity(rateIntent);
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.example.dictationapp")));
                finish();
            } catch (Exception e2) {
            }
        }
    }
    public void shareMessage(String title, String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
    /**
     * Returns true only when an active network exists and reports both connected and available. It
     * does not test whether any remote host can actually be reached.
     */
    public boolean isInternetOn() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }
    /**
     * The request code is passed with the permission request so the result callback can tell this
     * request apart from others.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 40;

    /**
     * Collects whichever of record audio, write storage and read storage are not yet granted and
     * asks for all of them in one request. It returns false when it had to ask and true when all
     * three were already granted.
     */
    public boolean checkAndRequestPermissions() {
        int recordAudioPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
    /**
     * Looks up the views, wires the copy, delete, share and microphone views to onClick, loads the
     * animation, and applies the font from the tradi.ttf asset to the text box. Long-press is
     * turned off on the text box, which suppresses the long-press text actions.
     */
    public void IntializeViews()
    {
        Typeface myTypeface;
        myTypeface = Typeface.createFromAsset(getAssets(), "tradi.ttf");
        SpinnerLan = (Spinner) findViewById(R.id.SpinnerLan);
        speak = (TextView) findViewById(R.id.speak);
        CheckAutoStt = (CheckBox) findViewById(R.id.CheckAutoStt);
        ContentText = (EditText) findViewById(R.id.ContentText);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        menuButton = (ImageButton) findViewById(R.id.menu_button);
        copy_click = (ImageView) findViewById(R.id.btn_copy);
        SpeakButton = (ImageView) findViewById(R.id.SpeakButton);
        delelete_click = (ImageView) findViewById(R.id.btn_delete);
        share_click = (ImageView) findViewById(R.id.btn_share);
        zoom_in_and_out_fast = AnimationUtils.loadAnimation(this, R.anim.zoom_in_and_out_fast);
        copy_click.setOnClickListener(this);
        delelete_click.setOnClickListener(this);
        share_click.setOnClickListener(this);
        SpeakButton.setOnClickListener(this);
        ContentText.setTypeface(myTypeface);
        ContentText.setLongClickable(false);
    }
    /**
     * The dialog is built on each call and kept in alertDialog. YES goes through rateApp, and NO
     * finishes the activity.
     */
    public void exitAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate Us");
        builder.setMessage("We would like to know your experience, please give us your feedback.");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }


    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first. The exit dialog only appears when the drawer
        // is closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The dialog decides: YES opens the store, NO finishes the activity.
            exitAlert();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is reported as handled but does nothing. Any other item is passed on
        // to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Share and rate do the same work as the popup menu: share sends a fixed text message through
     * the send action, and rate uses the same store-then-web fallback as rateApp. The drawer is
     * closed and true is returned for every item, including ones that do nothing here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=com.example.dictationapp");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        }
        if (id == R.id.rate) {
            try {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dictationapp"));
                startActivity(rateIntent);
            } catch (Exception e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.example.dictationapp")));
                    finish();
                } catch (Exception e2) {
                }
            }

        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * This override is empty, so pointer-capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
