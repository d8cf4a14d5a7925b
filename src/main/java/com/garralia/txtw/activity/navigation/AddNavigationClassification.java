/*
 * Fills the category grid on the add-navigation page with eight fixed entries built from string
 * resources. Tapping a tile records its index in Global and opens an
 * AddNavigationClassificationChild for that category's name. That child screen is started through
 * AddNavigationMain, so it records the main page as the screen to return to. Each instance builds
 * its own list and adapter, so calling the constructor again rebuilds the grid from scratch.
 */
package com.garralia.txtw.activity.navigation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.adapter.AddNavigationClassificationAdapter;
import com.garralia.txtw.service.beans.AddNavigationClassificationBean;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.Global;

import java.util.ArrayList;
import java.util.List;

public class AddNavigationClassification {

	private GridView gridView;

	/**
	 * Holds the tiles in display order, and the grid position maps straight to an index here, so
	 * reordering initData changes which category each position opens.
	 */
	private List<AddNavigationClassificationBean> classificationItemList = new ArrayList<AddNavigationClassificationBean>();

	private MainActivity mainActivity;
	
	private AddNavigationMain addNavigationMain;

	/**
	 * The main activity is read from addNavigationMain before init runs, because initData needs it
	 * to resolve every string resource.
	 */
	public AddNavigationClassification(AddNavigationMain addNavigationMain ,GridView gridView) {
		this.mainActivity = addNavigationMain.getMainActivity();
		this.addNavigationMain = addNavigationMain;
		this.gridView = gridView;
		
		init();

	}

	/**
	 * Data must be loaded before the adapter is built, since the adapter receives this list when
	 * it is created.
	 */
	private void init() {

		initData();

		AddNavigationClassificationAdapter classificationAdapter = new AddNavigationClassificationAdapter(mainActivity, classificationItemList);

		gridView.setAdapter(classificationAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored as a decimal string, so tapping the third tile stores
				// "2".
				Global.WHICH_CLASSIFICATION_CHILD = position+"";
				// The child screen gets the category's display name, which it shows as its title
				// and sends as the category in its site requests.
				AddNavigationClassificationChild addNavigationClassificationChild = new AddNavigationClassificationChild(Controller.getInstance().getMainActivity(),classificationItemList.get(position).getClassificationName());
				// Going through addNavigationMain hides the main page and sets it as the child's
				// origin, so a back key on the child returns there.
				addNavigationMain.startActivity(addNavigationClassificationChild);

			}

		});

	}

	/**
	 * Builds eight categories, each with a name and three sample labels, all read from the
	 * activity's resources at call time so they follow the current locale. Each call appends eight
	 * more entries, so it is meant to run once per instance.
	 */
	private void initData() {

		AddNavigationClassificationBean classificationItem1 = new AddNavigationClassificationBean();

		classificationItem1.setClassificationName(mainActivity.getString(R.string.entertainment));

		classificationItem1.setDescriptionInfo1(mainActivity.getString(R.string.humor));

		classificationItem1.setDescriptionInfo2(mainActivity.getString(R.string.mito));

		classificationItem1.setDescriptionInfo3(mainActivity.getString(R.string.forum));

		classificationItemList.add(classificationItem1);

		AddNavigationClassificationBean classificationItem2 = new AddNavigationClassificationBean();

		classificationItem2.setClassificationName(mainActivity.getString(R.string.mv_audio));

		classificationItem2.setDescriptionInfo1(mainActivity.getString(R.string.movie));

		classificationItem2.setDescriptionInfo2(mainActivity.getString(R.string.music));

		classificationItem2.setDescriptionInfo3(mainActivity.getString(R.string.cartoon));

		classificationItemList.add(classificationItem2);

		AddNavigationClassificationBean classificationItem3 = new AddNavigationClassificationBean();

		classificationItem3.setClassificationName(mainActivity.getString(R.string.game));

		// Here the game tile reuses the entertainment string as a sample label, the same resource
		// that names the first tile.
		classificationItem3.setDescriptionInfo1(mainActivity.getString(R.string.entertainment));

		classificationItem3.setDescriptionInfo2(mainActivity.getString(R.string.leisure));

		classificationItem3.setDescriptionInfo3(mainActivity.getString(R.string.puzzle));

		classificationItemList.add(classificationItem3);

		AddNavigationClassificationBean classificationItem4 = new AddNavigationClassificationBean();

		classificationItem4.setClassificationName(mainActivity.getString(R.string.novel));

		classificationItem4.setDescriptionInfo1(mainActivity.getString(R.string.emotion));

		classificationItem4.setDescriptionInfo2(mainActivity.getString(R.string.martial_arts));

		classificationItem4.setDescriptionInfo3(mainActivity.getString(R.string.pass_through));

		classificationItemList.add(classificationItem4);

		AddNavigationClassificationBean classificationItem5 = new AddNavigationClassificationBean();

		classificationItem5.setClassificationName(mainActivity.getString(R.string.life));

		classificationItem5.setDescriptionInfo1(mainActivity.getString(R.string.weather));

		classificationItem5.setDescriptionInfo2(mainActivity.getString(R.string.food));

		classificationItem5.setDescriptionInfo3(mainActivity.getString(R.string.mailbox));
		
		classificationItemList.add(classificationItem5);

		AddNavigationClassificationBean classificationItem6 = new AddNavigationClassificationBean();

		classificationItem6.setClassificationName(mainActivity.getString(R.string.social));

		classificationItem6.setDescriptionInfo1(mainActivity.getString(R.string.microblogging));

		classificationItem6.setDescriptionInfo2(mainActivity.getString(R.string.space));

		classificationItem6.setDescriptionInfo3(mainActivity.getString(R.string.a_city));
		
		classificationItemList.add(classificationItem6);

		AddNavigationClassificationBean classificationItem7 = new AddNavigationClassificationBean();

		classificationItem7.setClassificationName(mainActivity.getString(R.string.information));

		// The social resource that names the sixth tile serves here as a sample label.
		classificationItem7.setDescriptionInfo1(mainActivity.getString(R.string.social));

		classificationItem7.setDescriptionInfo2(mainActivity.getString(R.string.finance));

		classificationItem7.setDescriptionInfo3(mainActivity.getString(R.string.science_technology));
		
		classificationItemList.add(classificationItem7);

		AddNavigationClassificationBean classificationItem8 = new AddNavigationClassificationBean();

		classificationItem8.setClassificationName(mainActivity.getString(R.string.shopping));

		classificationItem8.setDescriptionInfo1(mainActivity.getString(R.string.taobao));

		classificationItem8.setDescriptionInfo2(mainActivity.getString(R.string.mall));

		classificationItem8.setDescriptionInfo3(mainActivity.getString(R.string.buy));
		
		classificationItemList.add(classificationItem8);

	}

}
