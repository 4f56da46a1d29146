/*
 * Home screen that builds a slide-in side menu and four animated cards, and asks for storage or
 * audio permissions each time it is created. Each card and menu item opens another screen only
 * after a full-screen ad flow closes. onCreate sets up the banner ad and may forward a pending
 * processing job to ProcessingActivity. It then runs init and requestPermissions. The permission
 * flow cycles through Dexter, the settings dialog, the system settings screen and onActivityResult
 * until access is granted, when createAppFolder makes a folder named after the app, or until the
 * user cancels. Back presses first close the menu, then need a second press within two seconds to
 * exit.
 */
package com.lanlevio.audio.converter.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.audio.converter.AppUtils;
import com.lanlevio.audio.converter.R;
import com.lanlevio.audio.converter.audiopicker.activity.FolderActivity;
import com.lanlevio.audio.converter.residemenu.ResideMenu;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopeer.shadow.ShadowView;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Banner ad view, kept so onDestroy can release it.
     */
    public AdView adView;
    public ShadowView shadowViewConvert, shadowViewProcessing, shadowViewMyVideo, shadowViewAbout;
    /**
     * Side menu built in init and used by the toolbar button, the menu item handlers and
     * onBackPressed, so init must run before any of them fires.
     */
    public ResideMenu resideMenu;
    public View leftMenuView;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is true exits.
     */
    public boolean backPressedOnce = false;

    /**
     * Makes one directory directly under the external storage root, for example "<root>/AppName".
     * mkdir creates only the last path segment and reports failure through its boolean, not an
     * exception, and an existing folder is left as it is. Only the all-granted branch of
     * requestPermissions calls it.
     */
    public void createAppFolder(String folderName) {
        String filePath = Environment.getExternalStorageDirectory() + "/" + folderName;

        File file = new File(filePath);
        if (!file.exists()) {
            boolean isFileCreate = file.mkdir();
            if (isFileCreate == false) {
                String msg = filePath + " can't be created.";

            } else {
                String msg = filePath + " can be created.";
            }
        } else {
            String msg = folderName + " already exits.";
        }
    }

    public void init() {
        // Inflates home_menu as the left menu; -1 is passed as it stands.
        resideMenu = new ResideMenu(this, R.layout.home_menu, -1);
        resideMenu.attachToActivity(this);
        // Shrinks the main content to half size while the menu is open.
        resideMenu.setScaleValue(0.5f);
        resideMenu.setShadowVisible(true);
        leftMenuView = resideMenu.getLeftMenuView();
        // Both swipe directions are disabled, so the menu opens only through the iv_menu button.
        // It closes through that button, a menu item or back.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

        // Toggle: opens the left menu when it is closed and closes it otherwise.
        findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getResideMenu().isOpened())
                    getResideMenu().openMenu(ResideMenu.DIRECTION_LEFT);
                else
                    getResideMenu().closeMenu();
            }
        });

        shadowViewConvert = findViewById(R.id.shadow_viewconvert);
        shadowViewProcessing = findViewById(R.id.shadow_viewprocessing);
        shadowViewAbout = findViewById(R.id.shadow_viewabout);
        shadowViewMyVideo = findViewById(R.id.shadow_viewmyvideo);

        // Posting to the main thread's queue starts the entry animations only after the current
        // message, which includes onCreate, has finished, instead of partway through setup.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scaleView(shadowViewConvert, 1, 1);
                scaleView(shadowViewProcessing, 1, 1);
                scaleView(shadowViewAbout, 1, 1);

                scaleView(shadowViewMyVideo, 1, 1);
            }
        });

        // Every card follows one pattern. viewNowFullScreenAd takes a callback, and only when
        // onAdClose fires does it call showFullScreenAd and start the target screen, so navigation
        // waits for the ad flow to end.
        shadowViewConvert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                    @Override
                    public void onAdClose() {
                        AppUtils.showFullScreenAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, FolderActivity.class);
                        // FolderActivity receives 1 under the "MaxNumber" key.
                        intent.putExtra("MaxNumber", 1);
                        startActivity(intent);
                    }
                });

            }
        });

        shadowViewProcessing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                    @Override
                    public void onAdClose() {
                        AppUtils.showFullScreenAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, ProcessingActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });


        shadowViewAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                    @Override
                    public void onAdClose() {
                        AppUtils.showFullScreenAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(intent);
                    }
                });

            }
        });

        shadowViewMyVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                    @Override
                    public void onAdClose() {
                        AppUtils.showFullScreenAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, MyVideoActivity.class);
                        startActivity(intent);
                    }
                });

            }
        });

        // The home item only closes the menu, because this screen is already showing.
        leftMenuView.findViewById(R.id.ll_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResideMenu().isOpened())
                    getResideMenu().closeMenu();
            }
        });

        // Menu items close the menu first and wait 100 ms before the ad flow, so the close has
        // started before an ad or the next screen covers it. ll_convert passes the same
        // "MaxNumber" of 1 as the convert card.
        leftMenuView.findViewById(R.id.ll_convert).setOnClickListener(v -> {
            if (getResideMenu().isOpened())
                getResideMenu().closeMenu();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                        @Override
                        public void onAdClose() {
                            AppUtils.showFullScreenAd(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, FolderActivity.class);
                            intent.putExtra("MaxNumber", 1);
                            startActivity(intent);
                        }
                    });

                }
            }, 100);
        });
        leftMenuView.findViewById(R.id.ll_processing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResideMenu().isOpened())
                    getResideMenu().closeMenu();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                            @Override
                            public void onAdClose() {
                                AppUtils.showFullScreenAd(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, ProcessingActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }, 100);
            }
        });


        leftMenuView.findViewById(R.id.ll_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResideMenu().isOpened())
                    getResideMenu().closeMenu();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                            @Override
                            public void onAdClose() {
                                AppUtils.showFullScreenAd(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intent);
                            }
                        });

                    }
                }, 100);
            }
        });

        leftMenuView.findViewById(R.id.ll_myvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResideMenu().isOpened())
                    getResideMenu().closeMenu();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.viewNowFullScreenAd(MainActivity.this, new AppUtils.OnAdListner() {
                            @Override
                            public void onAdClose() {
                                AppUtils.showFullScreenAd(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, MyVideoActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }, 100);
            }
        });
    }

    /**
     * Opens the system details page for this app, addressed by a "package" URI built from
     * getPackageName(). onActivityResult matches request code 199 and runs the permission check
     * again once the user returns.
     */
    public final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 199);
    }

    public final void requestPermissions() {

        // API 33 and later ask only for READ_MEDIA_AUDIO; older versions ask for external storage
        // write and read.
        final boolean isTiramisu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

        String permissions[] = isTiramisu ? new String[]{
                Manifest.permission.READ_MEDIA_AUDIO
        } : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // If all are granted, the app folder is created. If any is permanently denied, the
        // settings dialog is shown. Otherwise, for example a plain deny of one of the two older
        // permissions, the request is issued again, so the prompt repeats until one of the first
        // two branches is reached.
        Dexter.withActivity(this)
                .withPermissions(permissions).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            createAppFolder(getResources().getString(R.string.app_name));
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog();
                        } else {
                            requestPermissions();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale of its
                        // own.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * The dialog is non-cancelable, so back or an outside tap cannot dismiss it and the user must
     * pick a button. GOTO SETTINGS leads to openAppSettings, whose result restarts the check.
     * Cancel finishes the activity.
     */
    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // Html.fromHtml wraps the title and message in a black font tag so both show in black.
        builder.setTitle(Html.fromHtml("<font color='#000000'>Need Permissions</font>"));
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml("<font color='#000000'>This app needs permission to use this feature. You can grant them in app settings.</font>"));
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings round trip uses 199. The result code is ignored and the permissions
        // are checked again, whatever the user changed there.
        if (requestCode == 199) {
            requestPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        // While the menu is open, back only closes it.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            // A second press inside the 2000 ms window goes to the default handling, which
            // finishes the activity.
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms. A press at 0 ms and another at 1500 ms exits, while a
            // second press at 2500 ms only shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adView = findViewById(R.id.adView);
        AppUtils.showBannerAd(adView, this);

        // When started with isStartProcessing true, copies the job extras to ProcessingActivity:
        // input and output paths, four audio settings as strings, and a duration that defaults to
        // -1. This activity is not finished, so it stays beneath in the back stack and still
        // completes the setup below.
        if (getIntent().getBooleanExtra("isStartProcessing", false)) {
            Intent intent = new Intent(MainActivity.this, ProcessingActivity.class);
            intent.putExtra("isStartProcessing", true);
            intent.putExtra("inputPath", getIntent().getStringExtra("inputPath"));
            intent.putExtra("outputPath", getIntent().getStringExtra("outputPath"));
            intent.putExtra("cAudioBitrate", getIntent().getStringExtra("cAudioBitrate"));
            intent.putExtra("cAudioChannel", getIntent().getStringExtra("cAudioChannel"));
            intent.putExtra("cAudioCodec", getIntent().getStringExtra("cAudioCodec"));
            intent.putExtra("cAudioFrequency", getIntent().getStringExtra("cAudioFrequency"));
            intent.putExtra("duration", getIntent().getDoubleExtra("duration", -1));
            startActivity(intent);
        }

        // Runs on every creation, so the permission flow starts again each time the activity is
        // recreated.
        AppUtils.showFullScreenAd(this);
        init();
        requestPermissions();
    }


    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private ResideMenu getResideMenu() {
        return resideMenu;
    }

    public void scaleView(View v, float startScale, float endScale) {

        // Scales both axes from 0.6 to 1 around the bottom-left corner (pivot x 0, y 1, relative
        // to the view) over 500 ms. A 200 px card starts at 120 px and grows up and to the right.
        Animation anim = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        anim.setFillAfter(true); // Needed to keep the result of the animation

        anim.setDuration(500);
        v.startAnimation(anim);
    }

}
