/*
 * Main screen of a file explorer that shows each browsing location as an action-bar tab backed by
 * one page of a ViewPager. Two parallel lists, fragmentHolderList and fragmentList, hold each
 * tab's state and its fragment at the same index, and the pager's current item indexes both. Menu
 * actions become runnables or messages posted to a shared Handler. Results from launched screens
 * return through onActivityResult, which opens tabs, starts name entry for new items, or forwards
 * the result to the fragment of the launching tab. A background service is bound in onCreate and
 * unbound in onDestroy.
 */
package com.zalvoria.rootexplorer;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;

//Actionbar->Tabs->Pager->Fragment
public class RootExplorer extends SherlockFragmentActivity implements
        ActionBar.TabListener {

    protected final static String TAG = RootExplorer.class.toString();
    /**
     * Static handle to the running activity, assigned in onCreate; setIndicator(FragmentHolder)
     * reads it to find a holder's tab position.
     */
    public static RootExplorer instance = null;

    /** 声明FragmentHolder类型的数组,用于添加到标签类型 */
    ArrayList<FragmentHolder> fragmentHolderList;
    /** 声明Fragment类型的数组,用于添加到Fragment托管器中 */
    ArrayList<Fragment> fragmentList;
    /** 声明ViewPager托管器 */
    ViewPager pager;
    /** 声明偏好设置对象 */
    SharedPreferences sharedPreferences;
    SQLiteHelper sqLiteHelper;
    MenuManager menuManager;
    /**
     * Kept in a field as well as registered on selectionManager, so both point at the same
     * listener object.
     */
    SelectionListenerImpl selectionListenerImpl;
    SelectionManager selectionManager;
    // 反馈代理
    FeedbackAgent agent;
    /** 后台服务 */
    BackgroundWorker backgroundWorker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自动更新
        UmengUpdateAgent.update(this);
        // Binding is asynchronous, so backgroundWorker stays null until onServiceConnected runs,
        // which happens some time after onCreate returns.
        bindService(new Intent(this, BackgroundWorker.class), conn, Service.BIND_AUTO_CREATE);
        setContentView(R.layout.fragment_tabs);
        instance = this;
        selectionManager = new SelectionManager(this);
        selectionManager.setSelectionListener(selectionListenerImpl = new SelectionListenerImpl(this));
        sqLiteHelper = new SQLiteHelper(this);

        // Preferences are copied into static Constants fields so other classes can read them
        // without this activity. Defaults when unset: folders_first false, show_hidden_files true,
        // ext_sd_path empty, remember_paths true.
        sharedPreferences = getSharedPreferences("com.zalvoria.rootexplorer_preferences", MODE_PRIVATE);
        Constants.folders_first = sharedPreferences.getBoolean("folders_first", false);
        Constants.show_hidden_files = sharedPreferences.getBoolean("show_hidden_files", true);
        Constants.ext_sd_path = sharedPreferences.getString("ext_sd_path", "");
        Constants.remember_paths = sharedPreferences.getBoolean("remember_paths", true);

        getSupportActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_TABS); // 设置为标签模式
        // 查询ViewPager
        pager = (ViewPager) findViewById(R.id.pager);
        // Fragement集合
        fragmentList = new ArrayList<Fragment>();
        // 获取数组, 并迭代
        fragmentHolderList = getHolderList();
        // Each holder produces exactly one fragment and one tab, in the same order, so tab index,
        // page index and list index stay equal; addHolderList and removeHolderList must keep this
        // pairing.
        for (FragmentHolder fragmentHolder : fragmentHolderList) {
            fragmentList.add(newFragment(fragmentHolder, null));
            ActionBar.Tab tab = getSupportActionBar().newTab();
            tab.setText(fragmentHolder.title);
            tab.setTabListener(this);
            getSupportActionBar().addTab(tab);
        }
        // 设置FragmentPagerAdapter
        pager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList));
        // ViewPager添加ViewPager监听器
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected:" + position);
                // Swiping to another page drops any selection made on the previous tab, then
                // selects the matching tab and refreshes the title and tab text for the new page.
                selectionManager.leaveSelectionMode();
                getSupportActionBar().setSelectedNavigationItem(position);
                setIndicator(getSelectedFragmentHolder());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }
    /**后台服务链接 */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works when the service returns a BackgroundWorkerBinder from its own
            // process.
            BackgroundWorker.BackgroundWorkerBinder binder = (BackgroundWorker.BackgroundWorkerBinder) service;
            backgroundWorker = binder.getBinderService();
        }
    };

    @Override
    protected void onDestroy() {
        unbindService(conn);
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        // Instead of crashing, a missing target activity shows a toast.
        Log.i(TAG, "startActivity current_tab_no=" + pager.getCurrentItem());
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, R.string.activity_not_found_exception);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.i("onActivityResult",
                "startActivityForResult " + pager.getCurrentItem());
        try {
            // The launching tab's index travels in the intent so that onActivityResult can hand
            // the result back to that tab's fragment.
            intent.putExtra("current_tab_no", pager.getCurrentItem());
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, R.string.activity_not_found_exception);
        }
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent,
            int requestCode) {
        Log.i("onActivityResult", "startActivityFromFragment "
                + pager.getCurrentItem());
        try {
            // Same tab tagging as startActivityForResult, for launches made through a fragment.
            intent.putExtra("current_tab_no", pager.getCurrentItem());
            super.startActivityFromFragment(fragment, intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, R.string.activity_not_found_exception);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "onActivityResult data = " + data);
        // A search screen closed without a result (an empty key) leaves the explorer as it was.
        if (requestCode == Constants.MCODE_SEARCH && resultCode == RESULT_OK) {
            // The holder comes from the selection manager; its tag is built by string
            // concatenation, so a mount_path of "/sdcard" with 3 tabs gives "/sdcard" + 3 + 1 =
            // "/sdcard31".
            FragmentHolder searchHolder = selectionManager.getHolder().getFragmentHolder();
            searchHolder.tag = searchHolder.mount_path + fragmentHolderList.size() + 1;
            addHolderList(searchHolder);
        } else if (data != null) {
            if (FactoryEnum.Action.NEW_TAB.equals(data.getSerializableExtra("action"))) {
                addHolderList(data);
            } else if (FactoryEnum.Action.NEW_FOLDER.equals(data.getSerializableExtra("action"))) {
                addNew(FactoryEnum.Action.NEW_FOLDER);
            } else if (FactoryEnum.Action.NEW_FILE.equals(data.getSerializableExtra("action"))) {
                addNew(FactoryEnum.Action.NEW_FILE);
            } else {
                // When the extra is absent, index 1, the second default tab, receives the result.
                Fragment f = fragmentList.get(data.getIntExtra("current_tab_no", 1));
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 创建Fragment的适配器。在子类中添加一些新的标签类型,
     * 就可以在里面获取相应标签类型对应的Fragment.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // 自定义构造函数

        public MyFragmentPagerAdapter(FragmentManager fm,
                ArrayList<Fragment> fragments) {
            super(fm);
        }

        @Override
        public int getCount() {
            Log.i("MyFragmentPagerAdapter", "getCount=" + fragmentList.size());
            // Reads the outer fragmentList directly, so tabs added or removed there show up once
            // notifyDataSetChanged is called.
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("MyFragmentPagerAdapter", "getItem=" + position);
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            Log.i("MyFragmentPagerAdapter",
                    "getItemPosition=" + object.toString());
            // Reporting every page as changed makes the pager drop and re-fetch all pages on
            // notifyDataSetChanged, so pages stay in step after inserts and removals.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu optionsMenu) {
        // A new MenuManager is built every time the options menu is created, replacing the earlier
        // one.
        menuManager = new MenuManager(optionsMenu);
        menuManager.inflate(R.menu.actionbar_menu);
        menuManager.defaultMode();
        return true;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.RELOAD:
                // Reloads whichever tab is current when the message is handled, not when it was
                // sent.
                getSelectedFragmentHolder().reloadData(getSelectedFragment());
                break;
            }
        }
    };

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        ActivityUtils.onEvent(this, item.getItemId());
        if (item.getItemId() == R.id.ic_menu_fb) {
            // The feedback agent is created on first use and then reused.
            if (agent == null) {
                agent = new FeedbackAgent(this);
            }
            agent.startFeedbackActivity();
        } else if (item.getItemId() == R.id.ic_menu_paste
                || item.getItemId() == R.id.ic_menu_move
                || item.getItemId() == R.id.ic_menu_delete) {
            // Paste, move and delete act on the selection held by selectionManager, with the
            // current tab's last_path as the target folder.
            Runnable run = ActivityUtils.getRunnableByMenuId(item.getItemId(),
                    selectionManager.getHolder(), getSelectedFragmentHolder().last_path);
            if (run != null)
                handler.post(run);
            selectionManager.leaveSelectionMode();// 退出选择模式
            menuManager.defaultMode();
        } else if (item.getItemId() == R.id.ic_menu_search
                || item.getItemId() == R.id.ic_menu_cancel) {
            Runnable run = ActivityUtils.getRunnableByMenuId(item.getItemId(),this);
            if (run != null) handler.post(run);
            selectionManager.leaveSelectionMode();// 退出选择模式
            menuManager.defaultMode();
        } else if (item.getItemId() == R.id.ic_menu_sort) {
            // Sorting is posted to the handler rather than run inside the menu callback.
            handler.post(new FactoryRunnable.SortTask(this));
        } else if (item.getItemId() == R.id.ic_menu_oper_cancel) {
            menuManager.defaultMode();
        } else if (item.getItemId() == R.id.ic_menu_refresh) {
            // Refresh runs through the RELOAD message after 100 ms instead of inline.
            handler.sendEmptyMessageDelayed(Constants.RELOAD, 100);
        } else if (item.getItemId() == R.id.home) {
            // Resets the current tab to its home location through its holder.
            getSelectedFragmentHolder().loadHome(getSelectedFragment());
        } else if (item.getItemId() == R.id.exit) {
            finish();
        } else {
            // Any other item id is mapped to an activity class and launched for a result, going
            // through the overridden startActivityForResult.
            Intent intent = new Intent(this, ActivityUtils.getClassByMenuId(item.getItemId()));
            // The request code is kept in 0..999 for non-negative ids. A menu id whose remainder
            // is MCODE_SEARCH takes the search branch in onActivityResult.
            startActivityForResult(intent, item.getItemId() % 1000);
        }
        return true;
    }

    boolean backing = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back only shows a hint and arms a two-second window; a second Back inside that
        // window goes to the default handling.
        if (!backing && keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true below consumes this first press, so the activity stays open.
            ToastUtils.show(this, R.string.back_more);
            backing = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backing = false;
                }
            }, Constants.TIME_2000);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 添加（新文件、新文件夹）
     */
    private void addNew(final FactoryEnum.Action action) {
        // Posts a task that asks for a name and creates a file or folder according to action.
        handler.post(new FactoryRunnable.EnterNameTask(this, action));
    }

    /**
     * 初始化FragmentHolderList列表
     */
    private ArrayList<FragmentHolder> getHolderList() {
        ArrayList<FragmentHolder> list = new ArrayList<FragmentHolder>();
        // The two default tabs are the filesystem root and internal storage; their tags get 1 and
        // 2 appended so they differ.
        FragmentHolder root = new FragmentHolder("/", "/", FactoryEnum.FragmentType.ROOT.toString()+1, ReListFragment.class, null);
        list.add(root);
        FragmentHolder storage = new FragmentHolder(FactoryEnum.FragmentType.INTERNAL_SD_PATH,
                FactoryEnum.FragmentType.INTERNAL_SD_PATH, FactoryEnum.FragmentType.STORAGE.toString()+2, ReListFragment.class, null);
        list.add(storage);
        return list;
    }

    /**
     * 添加新的标签
     */
    private void addHolderList(Intent intent) {
        String start_path = intent.getStringExtra("target");
        if (!TextUtils.isEmpty(start_path)) {
            // The tag appends the current tab count, so opening "/sdcard/Music" with 3 tabs gives
            // the tag "/sdcard/Music3". An empty or missing target adds no tab.
            FragmentHolder frag = new FragmentHolder(start_path, start_path,
                    start_path + fragmentHolderList.size(),
                    ReListFragment.class,
                    null);
            addHolderList(frag);
        }
    }

    /**
     * 添加新的标签
     */
    private void addHolderList(FragmentHolder frag) {
        // Holder, fragment and tab are appended in the same order to keep the three indexes
        // aligned.
        fragmentHolderList.add(frag);
        // 添加新的Fragment到Fragment托管器中
        ReListFragment fragment = newFragment(frag, null);
        fragmentList.add(fragment);
        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText(frag.title);
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);
        // 通知pager数据改变,刷新pager视图
        pager.getAdapter().notifyDataSetChanged();
        // Selecting the tab calls onTabSelected, which moves the pager to the new page.
        tab.select();
    }

    void removeHolderList(Intent intent) {
        // With only two tabs the call returns without removing anything, so the two default tabs
        // always remain.
        if (fragmentHolderList.size() == 2) return;// 只有二个的时候不能删除
        int sel = pager.getCurrentItem();
        getSupportActionBar().removeTabAt(sel);
        fragmentHolderList.remove(sel);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Fragments from the removed position to the end are detached. The pager adapter looks
        // fragments up by position, and later pages shift down by one.
        for (int i = sel; i < fragmentList.size(); i++)
            ft.remove(fragmentList.get(i));
        fragmentList.remove(sel);
        ft.commitAllowingStateLoss();
        // Pending removals are run before the adapter refresh, so the pager does not find the old
        // fragments still attached.
        getSupportFragmentManager().executePendingTransactions();
        pager.getAdapter().notifyDataSetChanged();
    }

    private ReListFragment newFragment(FragmentHolder fragmentHolder, Intent intent) {
        ReListFragment frag = new ReListFragment();
        frag.fragmentHolder = fragmentHolder;
        return frag;
    }

    public ReListFragment getSelectedFragment() {
        // Every entry in fragmentList is created by newFragment, so the cast holds.
        return (ReListFragment) fragmentList.get(pager.getCurrentItem());
    }

    public FragmentHolder getSelectedFragmentHolder() {
        return fragmentHolderList.get(pager.getCurrentItem());
    }

    /**
     * 返回对应位置
     */
    public int tagToPos(FragmentHolder o) {
        for (int i = 0; i < fragmentHolderList.size(); i++) {
            // Holders are compared by identity, not by equals.
            if (fragmentHolderList.get(i) == o)
                return i;
        }
        // A holder not in the list maps to position 0, the root tab.
        return 0;
    }

    public void setIndicator(FragmentHolder fragmentHolder) {
        // Uses the holder's last visited path and whether it shows search results.
        setIndicator(fragmentHolder.last_path, RootExplorer.instance.tagToPos(fragmentHolder), fragmentHolder.is_search());
    }

    public void setIndicator(String newPath, int pos, boolean isSearch) {
        ActionBar actionBar = getSupportActionBar();
        File f = new File(newPath);
        // 顶部的类别路径
        if (pager.getCurrentItem() == pos) {
            if ("/".equals(f.getAbsolutePath())) {
                actionBar.setTitle("/");
                actionBar.setSubtitle(null);
            } else {
                actionBar.setTitle(f.getName());
                actionBar.setSubtitle(f.getParent());
            }
        }
        // Tab text is updated for any pos, visible or not: search tabs get a fixed label, others a
        // title derived from the path, upper-cased.
        if (isSearch) {
            actionBar.getTabAt(pos).setText(R.string.search_result);
        } else
            actionBar.getTabAt(pos).setText(FactoryEnum.FragmentType.getTabTitle(this, f.getAbsolutePath()).toUpperCase());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabSelected");
        // Moves the pager to the tapped tab; onPageSelected moves the tab selection the other way,
        // keeping the two in step.
        pager.setCurrentItem(tab.getPosition()); // 保持联动
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

}
