/*
 * Offers paid star-point packs and a full-version unlock through yes/no and radio-button dialogs,
 * then dispatches the chosen pack to a purchase flow for the store selected by
 * Property.BUILD_FOR_STORE. Only store value 3 creates a billing helper, and that helper calls
 * back into actionPurchaseSuccess. The callback turns the bought product ID back into a pack level
 * or into a full-version switch. purchaseItemLevel is the state shared between the dialog that
 * picks a pack, the per-store flows that read it and threadAfterPurchaseStarPoint, which runs
 * after a star-point purchase.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import customized.google.billingver3.PrireviaGoogleIAPVer3;

import java.util.Vector;

public class IAPCanvasEntity extends CanvasEntity {
	/**
	 * Built on the first confirmed star-point request and kept afterwards, so later requests reuse
	 * the same dialog, its listeners and its last radio selection.
	 */
	private Dialog purchaseListDialog;
	/**
	 * Pack tier: 3, 2 and 1 stand for the 200, 70 and 30 star-point packs, and 0 means no tier is
	 * picked yet. It is reset to 0 each time the pack list is opened.
	 */
	private int purchaseItemLevel;
	
	//구글용
	public PrireviaGoogleIAPVer3 googleIAPVer3; //ver 3.x
	/**
	 * The four product IDs are passed to the billing helper in the constructor and compared again
	 * in actionPurchaseSuccess, so a changed ID has to stay the same in both places.
	 */
	private final String GOOGLE_SKU_STAR_POINT200 = "prirevia.product.routeraqualite.google.200starpoints"; //200 starpoint
	private final String GOOGLE_SKU_STAR_POINT70 = "prirevia.product.routeraqualite.google.70starpoints"; //70 starpoint
	private final String GOOGLE_SKU_STAR_POINT30 = "prirevia.product.routeraqualite.google.30starpoints"; //30 starpoint
	private final String GOOGLE_IAP_ID_FULL_VERSION = "prirevia.product.routeraqualite.google.fullversion"; //Full Version
	
	//SKT용
	public static final String IN_APP_PURCHASE_SK_PID_FULL_VERSION = "0900516718"; //Full Version
	/**
	 * Handler() binds to the looper of the thread running the constructor, so a message posted
	 * from another thread still shows its toast on that thread.
	 */
	private Handler handlerShowMessageCheckFullVersion;
	private Handler handlerShowMessageFinishChangeFullVersion;
	
	/**
	 * Set to true when the user confirms the full-version purchase and back to false when the
	 * star-point pack list is opened.
	 */
	private boolean isTryPurchaseFullVersion = false;
	

	public IAPCanvasEntity(Activity context) {
		super(context);
				
		handlerShowMessageCheckFullVersion = new Handler() {
			public void handleMessage(Message msg) {
				showToast(getContext().getString(R.string.CHECK_FULL_VERSION));
			}
		};
		
		handlerShowMessageFinishChangeFullVersion = new Handler() {
			public void handleMessage(Message msg) {
				showToast(getContext().getString(R.string.FINISH_CHANGE_FULL_VERSION));
			}
		};
		
		//구글 스토어 빌드
		if (Property.BUILD_FOR_STORE == 3) {
			// These IDs are handed to the helper together with the activity and a false flag.
			Vector<String> skusToCheckFailPurchase = new Vector<String>();
			skusToCheckFailPurchase.add(GOOGLE_SKU_STAR_POINT200);
			skusToCheckFailPurchase.add(GOOGLE_SKU_STAR_POINT70);
			skusToCheckFailPurchase.add(GOOGLE_SKU_STAR_POINT30);
			skusToCheckFailPurchase.add(GOOGLE_IAP_ID_FULL_VERSION);
			// The parent activity must be an IAPActivityEntity, or this cast throws. The helper
			// exists only in the store-3 build, so googleIAPVer3 stays null in every other build.
			googleIAPVer3 = new PrireviaGoogleIAPVer3((IAPActivityEntity)(getParentActivity()), skusToCheckFailPurchase, false) {
				
				@Override 
				public void actionPurchaseSuccess() {
					// Maps the purchased ID back to a tier before threadAfterPurchaseStarPoint
					// runs, so that code can read the tier with getPurchaseItemLevel. For example,
					// the 70-point ID sets the tier to 2. Any ID outside the four is ignored.
					String sku = getSKU();
					if (GOOGLE_SKU_STAR_POINT200.equals(sku)) 
					{
						purchaseItemLevel = 3;
						threadAfterPurchaseStarPoint();
					}
					else if (GOOGLE_SKU_STAR_POINT70.equals(sku)) 
					{
						purchaseItemLevel = 2;
						threadAfterPurchaseStarPoint();
					}
					else if (GOOGLE_SKU_STAR_POINT30.equals(sku)) 
					{
						purchaseItemLevel = 1;
						threadAfterPurchaseStarPoint();
					}
					else if (GOOGLE_IAP_ID_FULL_VERSION.equals(sku)) 
					{
						changeFullVersion();
					}
				}
			}; // ver 3.x
		}
	}
	
	public boolean isReadyToIAP() {
		return true;
	}
	
	public void onStartForIAP() {
	}
	
	public void onStopForIAP() {
	}
	
	public void onDestroyForIAP() {
	}
	
	protected void setHintButtonEnable() {

	}

	public int getPurchaseItemLevel() {
		return purchaseItemLevel;
	}

	public void threadAfterPurchaseStarPoint() {
		
	}

	public void setTryFullVersionPurchase(boolean b) {
		isTryPurchaseFullVersion = b;
	}
	
	/**
	 * The license is set in memory first and then saved with the context. The confirmation toast
	 * is posted through the handler rather than shown directly.
	 */
	public void changeFullVersion() {
		//*****************Full Version인지 TRUE로 결정############
		Property.setFullVersionLicense(true);
		Context c = getContext();
		Property.saveFullVersionLicense(c);
		//*****************Full Version인지 TRUE로 결정############
		
		handlerShowMessageFinishChangeFullVersion.sendMessage(handlerShowMessageFinishChangeFullVersion.obtainMessage());
	}

	/**
	 * Asks for confirmation first. Only the yes answer flags a full-version attempt and, in the
	 * store-3 build, starts the billing purchase.
	 */
	public void purchaseFullVersion() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
		ab.setMessage(R.string.DESCRIPTION_PURCHASE_FULL_VERSION);
		ab.setPositiveButton(R.string.BUTTON_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				isTryPurchaseFullVersion = true;
				// The same store check that guards creation of googleIAPVer3, so purchase is never
				// called on a null helper.
				if (Property.BUILD_FOR_STORE == 3) {
					googleIAPVer3.purchase(GOOGLE_IAP_ID_FULL_VERSION);
				}
			}
		});
		ab.setNegativeButton(R.string.BUTTON_NO, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whh) {
				dialog.dismiss();
			}
		});
		
		Dialog dlg = ab.create();
		dlg.show();
	}
	
	
	/**
	 * Two steps: a yes/no prompt about lacking star points, then the radio-button pack list. The
	 * chosen tier is sent on to the store-specific flow.
	 */
	public void showStarPointPurchaseDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getContext());

		ab.setTitle(R.string.TITLE_LACK_OF_STAR_POINT);
		ab.setMessage(R.string.PURCHASE_STAR_POINT);
		ab.setPositiveButton(R.string.BUTTON_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Covers store values 0 through 5. For any other value the yes button does
				// nothing.
				if ((Property.BUILD_FOR_STORE == 1) ||
						(Property.BUILD_FOR_STORE == 3) ||
						(Property.BUILD_FOR_STORE == 2) ||
						(Property.BUILD_FOR_STORE == 0) ||
						(Property.BUILD_FOR_STORE == 4) ||
						(Property.BUILD_FOR_STORE == 5))
				{
					// Resets both the full-version attempt flag and the tier before the list is
					// shown.
					isTryPurchaseFullVersion = false;
					purchaseItemLevel = 0;
					// Views and click listeners are wired only once here. Later opens skip this
					// block and show the kept dialog.
					if(purchaseListDialog == null) {
						purchaseListDialog = new Dialog(getParentActivity());
						purchaseListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						purchaseListDialog.setContentView(R.layout.star_point_purchase);			
						//투명색
						purchaseListDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
						//Full Version 유무에 따라 문구 변경
						if(Property.isFullVersionLicense() == false) {
							// The tier-3 text is swapped only when the dialog is first built, so
							// it reflects the license state at that moment.
							RadioButton b = (RadioButton)purchaseListDialog.findViewById(R.id.radiobutton_purchase_level_3);
							b.setText(R.string.PURCHASE_3_LEVEL_STAR_POINTS_WITH_CHANGE_FULL_VERSION);
						}
						Button b1 = (Button)purchaseListDialog.findViewById(R.id.button_purchase_ok);
						b1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								// The buttons are looked up again on every click. If none is
								// checked, the tier stays 0 from the reset made when the list was
								// opened.
								RadioButton b3 = (RadioButton)purchaseListDialog.findViewById(R.id.radiobutton_purchase_level_3);
								RadioButton b2 = (RadioButton)purchaseListDialog.findViewById(R.id.radiobutton_purchase_level_2);
								RadioButton b1 = (RadioButton)purchaseListDialog.findViewById(R.id.radiobutton_purchase_level_1);
								if (b3.isChecked())
									purchaseItemLevel = 3;
								else if (b2.isChecked())
									purchaseItemLevel = 2;
								else if (b1.isChecked()) 
									purchaseItemLevel = 1;
								
								// Store values: 3 uses Google billing, 0 uses the SK flow, 2 the
								// LG flow, 1 the two-step KT flow, 5 the Samsung flow and 4 the
								// Amazon flow. The KT flow takes no argument and reads
								// purchaseItemLevel itself.
								if (Property.BUILD_FOR_STORE == 3)
								{
									showPurchaseDialogOfGoogleStore(purchaseItemLevel);
								} 
								else if (Property.BUILD_FOR_STORE == 0) 
								{
									showPurchaseDialogOfTStore(purchaseItemLevel);
								} 
								else if (Property.BUILD_FOR_STORE == 2) 
								{
									showPurchaseDialogOfLGStore(purchaseItemLevel);
								} 
								else if (Property.BUILD_FOR_STORE == 1) 
								{
									showPurchaseDialogOfKTStore1();
								}
								else if (Property.BUILD_FOR_STORE == 5) 
								{
									showPurchaseDialogOfSamsungStore(purchaseItemLevel);
								}
								else if (Property.BUILD_FOR_STORE == 4) 
								{
									showPurchaseDialogOfAmazonStore(purchaseItemLevel);
								}
									
								// The list is dismissed only after dispatch, which creates the
								// next dialog while the list is still open.
								purchaseListDialog.dismiss();
							}
						});
						Button b2 = (Button)purchaseListDialog.findViewById(R.id.button_purchase_cancel);
						b2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								purchaseListDialog.dismiss();
							}
						});
					}
					purchaseListDialog.show();
				}
			}
		});
		ab.setNegativeButton(R.string.BUTTON_NO, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialog dlg = ab.create();
		dlg.show();
	}
	
	private void showPurchaseDialogOfGoogleStore(int level) {
		// Tier 3 picks the 200-point ID and tier 2 the 70-point ID. Every other value, including 0
		// when nothing was checked, falls through to the 30-point ID.
		String s = level == 3 ? GOOGLE_SKU_STAR_POINT200 : level == 2 ? GOOGLE_SKU_STAR_POINT70 : GOOGLE_SKU_STAR_POINT30;
		
		//ver 3.x billing
		googleIAPVer3.purchase(s);
	}

	private void showPurchaseDialogOfAmazonStore(int level) {
		
	}
	
	private void showPurchaseDialogOfLGStore(int level) {
		
	}
	
	private void showPurchaseDialogOfTStore(int level) {
		// Proceeds only while the pack list exists, which is always the case when it is reached
		// from the list's OK button.
		if (purchaseListDialog != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			// Tier 1 and tier 2 have their own texts. Any other tier gets the tier-3 description.
			dialog.setMessage(level == 1 ? R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_SK_LEVEL_1 : 
					level == 2 ? R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_SK_LEVEL_2 : 
						R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_SK_LEVEL_3);
			
			dialog.setPositiveButton(R.string.BUTTON_CONTINUE, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			dialog.setNegativeButton(R.string.BUTTON_CANCEL, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			dialog.create();
			dialog.show();
		}
	}

	private void showPurchaseDialogOfKTStore1() {
		//KT 결제창
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		// Tier 3 and tier 2 pick their own texts here, while any other value gets the level-1
		// text.
		dialog.setMessage(purchaseItemLevel == 3 ? R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_KT_1_LEVEL3 : 
				purchaseItemLevel == 2 ? R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_KT_1_LEVEL2 : 
					R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_KT_1_LEVEL1);
		
		// Confirming here opens the second KT prompt, and confirming that one calls
		// purchaseInAppKTStore. Cancelling at either step ends the chain.
		dialog.setPositiveButton(R.string.BUTTON_PURCHASE, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showPurchaseDialogOfKTStore2();
			}
		});
		
		dialog.setNegativeButton(R.string.BUTTON_CANCEL, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dialog.create();
		dialog.show();
	}

	private void showPurchaseDialogOfKTStore2() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setMessage(purchaseItemLevel == 3 ? R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_KT_2_LEVEL3 : 
				purchaseItemLevel == 2 ? R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_KT_2_LEVEL2 : 
					R.string.DESCRIPTION_PURCHASE_STAR_POINT_IN_KT_2_LEVEL1);
		
		dialog.setPositiveButton(R.string.BUTTON_PURCHASE, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				purchaseInAppKTStore();
			}
		});
		
		dialog.setNegativeButton(R.string.BUTTON_CANCEL, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dialog.create();
		dialog.show();

	}
	
	private void purchaseInAppKTStore() {
		
	}
	
	private void showPurchaseDialogOfSamsungStore(int level) {
		
	}
}
