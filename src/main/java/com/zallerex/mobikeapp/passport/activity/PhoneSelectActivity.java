/*
 * Shows a country picker built from three resource arrays (numeric country codes, display names
 * and dialing codes) that are sorted together by name, then laid out as a suggested block followed
 * by letter sections. onCreate loads the arrays, sorts them with quickSort, and buildLists turns
 * them into the rows, the code for each row, and the index labels with the row where each section
 * starts. Touching the side index maps the finger position through indexAt to a section and
 * smooth-scrolls the main list there with SnapStartLinearLayoutManager. Typing in the search box
 * hides the sectioned list and fills a result list through filterBySearch, which picks name or
 * pinyin matching. Tapping a row in either list returns its country code and finishes.
 */
package com.zallerex.mobikeapp.passport.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.data.OperationalCountryListCache;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.passport.adapter.PhoneCodeAdapter;
import com.zallerex.mobikeapp.passport.adapter.PhoneCodeIndexAdapter;
import com.zallerex.mobikeapp.passport.adapter.PhoneCodeListAdapter;
import com.zallerex.mobikeapp.passport.area.CountryBean;
import com.zallerex.mobikeapp.passport.util.PinyinUtils;
import com.zallerex.mobikeapp.passport.util.SearchMatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick a country and returns its numeric country code under the
 * "com.zallerex.mobikeapp.login.phoneselect.code" extra with RESULT_OK. Suggested countries are
 * listed first, then all the others grouped under first-letter headers, with a side index for
 * jumping and a search box that replaces the list while it holds text.
 */
public class PhoneSelectActivity extends ZallerexActivity {
    /**
     * Parallel arrays: index k in countryCodes, countryNames, chineseNames and phoneCodes
     * describes one country, and quickSort swaps all of them together so this stays true after
     * sorting.
     */
    int[] countryCodes;
    /**
     * Sort key for every country; in Chinese mode it holds the capitalized pinyin of chineseNames,
     * otherwise the display names themselves.
     */
    String[] countryNames;
    /**
     * Only filled in Chinese mode; used for display while countryNames drives sorting and section
     * letters.
     */
    String[] chineseNames;
    String[] phoneCodes;
    TextView indexPreview;
    EditText searchInput;
    RecyclerView indexList;
    RecyclerView phoneList;
    /**
     * Rows of the main list: the suggested header, suggested countries, then a letter header
     * before each group; listCodes has one entry per row (0 for headers) so a row position maps
     * straight to its code.
     */
    List<CountryBean> countryBeans;
    List<String> indexLabels;
    List<Integer> listCodes;
    /**
     * Row position of each header, in the same order as indexLabels, so one index from indexAt
     * selects both the label to preview and the row to scroll to.
     */
    List<Integer> sectionPositions;
    ObjectAnimator previewAnimator;
    /**
     * Set on ACTION_DOWN inside the index so later ACTION_MOVE events are handled; lastIndex holds
     * the label shown last, -1 when no touch is running, so moving within one label does not
     * restart the scroll.
     */
    boolean indexTouched;
    int lastIndex = -1;
    private RelativeLayout contentLayout;
    private RecyclerView resultList;
    private LinearLayout searchHintLayout;
    private LinearLayout searchLayout;
    private PhoneCodeListAdapter resultAdapter;
    private boolean isChinese = false;
    /**
     * Names of non-suggested countries in the order they were added; isNewLetter compares with the
     * last one to decide when a new section starts.
     */
    private List<String> addedNames = new ArrayList<>();
    /**
     * Same list instance the result adapter shows, so filterBySearch clears and refills it in
     * place and then notifies the adapter.
     */
    ArrayList<CountryBean> searchResults = new ArrayList();
    /**
     * Every country bean, suggested and sectioned, without headers; both search filters scan it.
     */
    private ArrayList<CountryBean> allCountries = new ArrayList();


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_select);
        setTitle(R.string.zallerex_label_select_country);
        countryCodes = getApplicationContext().getResources().getIntArray(R.array.country_code_list);
        // The language decides the whole mode: Chinese names are sorted and sectioned by their
        // pinyin but shown in Chinese.
        isChinese = TextUtils.equals("zh", AppContext.getInstance().getLanguage());
        if (isChinese) {
            chineseNames = getApplicationContext().getResources().getStringArray(R.array.country_name_list);
            countryNames = new String[chineseNames.length];
            for (int i = 0; i < chineseNames.length; i++) {
                String s = chineseNames[i];
                countryNames[i] = PinyinUtils.toCapitalizedPinyin(s);
            }
        } else {
            countryNames = getApplicationContext().getResources().getStringArray(R.array.country_name_list);
        }
        // Dialing codes come from the model module's resources and must line up by index with the
        // country arrays.
        phoneCodes = getApplicationContext().getResources().getStringArray(com.zallerex.mobikeapp.model.R.array.phone_code_list);

        searchHintLayout = (LinearLayout) findViewById(R.id.ll_search_hint);
        searchHintLayout.findViewById(R.id.ll_search_change).setOnClickListener(view -> {
            searchHintLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            // The keyboard is shown 200 ms later, after the search layout has been made visible,
            // rather than within the same click.
            searchInput.postDelayed(() -> {
                NetworkUtils.showKeyboard(PhoneSelectActivity.this, searchInput);
            }, 200);
        });

        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            // Clearing the text fires the TextWatcher, which shows the sectioned list again and
            // hides the results.
            searchInput.setText("");
            searchHintLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            NetworkUtils.hideKeyboard(PhoneSelectActivity.this, searchLayout);
        });

        indexPreview = (TextView) findViewById(R.id.tv_phone_index_preview);
        indexList = (RecyclerView) findViewById(R.id.rv_phone_index);
        phoneList = (RecyclerView) findViewById(R.id.rv_phone_list);

        resultList = (RecyclerView) findViewById(R.id.rv_result);
        LinearLayoutManager clickLinearLayoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(clickLinearLayoutManager);
        resultList.setHasFixedSize(true);

        searchInput = (EditText) findViewById(R.id.et_search);
        contentLayout = (RelativeLayout) findViewById(R.id.rv_content);

        // A tapped search row returns the code of the bean at that position in searchResults.
        resultAdapter = new PhoneCodeListAdapter(searchResults, position -> {
            Intent intent = new Intent();
            intent.putExtra("com.zallerex.mobikeapp.login.phoneselect.code", searchResults.get(position).getCode());
            setResult(RESULT_OK, intent);
            NetworkUtils.hideKeyboard(PhoneSelectActivity.this, searchLayout);
            finish();
        });
        resultList.setAdapter(resultAdapter);

        // Must run before buildLists, which relies on the arrays being in name order to group them
        // by first letter.
        quickSort(0, countryCodes.length - 1);
        buildLists();
        phoneList.setHasFixedSize(true);
        phoneList.setLayoutManager(new
                PhoneSelectActivity.SnapStartLinearLayoutManager(this));
        // Main list rows return the listCodes entry at the tapped position; header rows hold 0
        // there.
        phoneList.setAdapter(new PhoneCodeAdapter(this.countryBeans, sectionPositions, position -> {
            Intent intent = new Intent();
            intent.putExtra("com.zallerex.mobikeapp.login.phoneselect.code", listCodes.get(position));
            setResult(RESULT_OK, intent);
            NetworkUtils.hideKeyboard(PhoneSelectActivity.this, searchLayout);
            finish();
        }));
        indexList.setHasFixedSize(true);
        indexList.setLayoutManager(new LinearLayoutManager(this));
        indexList.setAdapter(new PhoneCodeIndexAdapter(indexLabels));
        // previewAnimator is assigned below, after this listener is attached; the listener only
        // reads it once a touch arrives after onCreate has finished.
        indexList.setOnTouchListener((v, event) -> {
            final int i = indexAt(event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    indexTouched = true;
                    if (lastIndex != i) {
                        lastIndex = i;
                        // The scroll is posted to the list's message queue rather than run inside
                        // the touch dispatch.
                        phoneList.post(() -> phoneList.smoothScrollToPosition(sectionPositions.get(i)));
                        indexPreview.setText(indexLabels.get(i));
                        previewAnimator.start();
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (indexTouched) {
                        if (lastIndex != i) {
                            lastIndex = i;
                            phoneList.post(() -> phoneList.smoothScrollToPosition(sectionPositions.get(i)));
                            indexPreview.setText(indexLabels.get(i));
                            previewAnimator.start();
                        }
                        return true;
                    }
                    break;

                // Resetting lastIndex to -1 makes the next touch on the same label scroll and
                // preview again.
                case MotionEvent.ACTION_UP:
                    if (indexTouched) {
                        indexTouched = false;
                        lastIndex = -1;
                    }
                    break;
            }
            // Returning false for a MOVE without a prior DOWN and for UP lets the RecyclerView
            // handle those events itself.
            return false;
        });

        // Each start fades the preview from fully opaque to invisible over 500 ms, speeding up;
        // the listener shows it at start and hides it at the end.
        previewAnimator = ObjectAnimator.ofFloat(indexPreview, "alpha", 1f, 0.0f);
        previewAnimator.setDuration(500);
        previewAnimator.setInterpolator(new AccelerateInterpolator());
        previewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                indexPreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                indexPreview.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any text hides the sectioned content and shows the result list; empty text swaps
                // them back.
                if (charSequence.length() > 0) {
                    contentLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs only for non-empty text, so clearing the box leaves the old
                // results in searchResults, hidden behind the restored content.
                if (!TextUtils.isEmpty(editable.toString())) {
                    filterBySearch(editable);
                }
            }
        });

        // Runs after buildLists has filled allCountries and before any search can run, on the same
        // beans whose pinyin getters filterByPinyin reads.
        PinyinUtils.assignPinyinInitials(allCountries);

    }

    @Override
    protected ToolbarConfig getToolbarConfig() {
        return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
    }

    /**
     * Recursive quicksort of the parallel arrays by countryNames with the middle element as pivot:
     * left moves right past smaller names, right moves left past larger ones, and each
     * out-of-place pair is swapped in every array at once. Example: names [C, A, B] with low 0,
     * high 2 take pivot A; left stops at C, right moves down to A, and the swap gives [A, C, B]
     * with the matching codes, then the range 1 to 2 is sorted. String.compareTo makes the order
     * case-sensitive by UTF-16 code unit.
     */
    private void quickSort(int low, int high) {
        int middle = (low + high) / 2;
        String pivot = this.countryNames[middle];
        int left = low;
        int right = high;
        while (left <= right) {
            while (this.countryNames[left].compareTo(pivot) < 0) {
                left++;
            }
            while (this.countryNames[right].compareTo(pivot) > 0) {
                right--;
            }
            if (left <= right) {
                int code = this.countryCodes[left];
                this.countryCodes[left] = this.countryCodes[right];
                this.countryCodes[right] = code;
                String name = this.countryNames[left];
                this.countryNames[left] = this.countryNames[right];
                this.countryNames[right] = name;
                // chineseNames exists only in Chinese mode, so it is swapped only then.
                if (isChinese) {
                    String chineseName = this.chineseNames[left];
                    this.chineseNames[left] = this.chineseNames[right];
                    this.chineseNames[right] = chineseName;
                }
                String phoneCode = this.phoneCodes[left];
                this.phoneCodes[left] = this.phoneCodes[right];
                this.phoneCodes[right] = phoneCode;
                left++;
                right--;
            }
            if (low < right) {
                quickSort(low, right);
            }
            if (left < high) {
                quickSort(left, high);
            }
        }
    }

    /**
     * Builds the main list in two passes: first the countries listed in
     * OperationalCountryListCache, in the cache's order, under a star header; then every other
     * country in sorted order, with a letter header inserted whenever isNewLetter reports a
     * change.
     */
    private void buildLists() {
        List<Integer> localList = OperationalCountryListCache.get();
        this.countryBeans = new ArrayList();
        this.indexLabels = new ArrayList();
        this.listCodes = new ArrayList();
        this.sectionPositions = new ArrayList();
        // The suggested header sits at row 0, so the star label scrolls to the top; its listCodes
        // entry is 0 like every header.
        this.sectionPositions.add(Integer.valueOf(0));
        this.countryBeans.add(new CountryBean(getString(R.string.zallerex_tip_suggested_country)));
        this.indexLabels.add("★");
        this.listCodes.add(Integer.valueOf(0));
        Iterator<Integer> iterator = localList.iterator();
        while (iterator.hasNext()) {
            int i = iterator.next();
            int k = 0;
            // Linear scan of all codes for each suggested code; every array entry equal to it
            // becomes a row.
            while (k < this.countryCodes.length) {
                if (this.countryCodes[k] == i) {
                    CountryBean countryBean;
                    if (isChinese) {
                        countryBean = new CountryBean(this.chineseNames[k], this.phoneCodes[k], this.countryCodes[k]);
                    } else {
                        countryBean = new CountryBean(this.countryNames[k], this.phoneCodes[k], this.countryCodes[k]);
                    }
                    allCountries.add(countryBean);
                    this.countryBeans.add(countryBean);
                    this.listCodes.add(Integer.valueOf(this.countryCodes[k]));
                }
                k++;
            }
        }
        // Sorted pass over the remaining countries; a country found in the cache is skipped here
        // so it appears only in the suggested block.
        for (int j = 0; j < this.countryCodes.length; j++) {
            if (!localList.contains(countryCodes[j])) {
                if (isNewLetter(j)) {
                    // The header's position is the current row count, the row it is about to
                    // occupy. Example: after the star header and 3 suggested countries, the first
                    // letter header gets row 4.
                    sectionPositions.add(countryBeans.size());
                    // The letter is the first character of the sort key, which is pinyin in
                    // Chinese mode, so Chinese names are sectioned by pinyin initial.
                    String letter = String.valueOf(countryNames[j].charAt(0));
                    if (TextUtils.isEmpty(letter)) {
                        letter = "#";
                    }
                    countryBeans.add(new CountryBean(letter));
                    indexLabels.add(letter);
                    listCodes.add(0);
                }
                this.addedNames.add(this.countryNames[j]);
                // Unlike suggested rows, these beans are built from one text joining name and
                // dialing code, then given the display name and numeric code separately.
                String content = isChinese ? chineseNames[j] + " " + phoneCodes[j] : countryNames[j] + "  " + phoneCodes[j];
                CountryBean countryBean = new CountryBean(content);
                countryBean.setCountryName(isChinese ? chineseNames[j] : countryNames[j]);
                countryBean.setCode(countryCodes[j]);
                this.countryBeans.add(countryBean);
                allCountries.add(countryBean);
                this.listCodes.add(Integer.valueOf(this.countryCodes[j]));
            }
        }
    }

    /**
     * Returns true when the country at index starts a new section: when no sectioned country has
     * been added yet, or when its first letter differs from the first character of the last name
     * in addedNames. Example: Albania, Algeria, Belgium give true, false, true. In non-Chinese
     * mode the letter is the first character of Pinyin.toPinyin applied to the name's first
     * character.
     */
    private boolean isNewLetter(int index) {
        String firstLetter = isChinese ? String.valueOf(countryNames[index].charAt(0)) : String.valueOf(Pinyin.toPinyin(countryNames[index].charAt(0)).charAt(0));
        return (addedNames.isEmpty() || !TextUtils.equals(firstLetter, String.valueOf(addedNames.get(addedNames.size() - 1).charAt(0))));

    }

    /**
     * Maps a y coordinate in the index list to a label index by its share of the list height,
     * clamping above the list to 0 and below it to the last label. Example: height 540 and 27
     * labels, y 110 gives 110 / 540 * 27 = 5.5, truncated to 5. Returns 0 when there is no list or
     * no labels.
     */
    private int indexAt(float y) {
        if (this.indexList != null && this.indexLabels.size() != 0) {
            if (y < 0.0F) {
                return 0;
            }
            if (y > this.indexList.getHeight() - 1) {
                return this.indexLabels.size() - 1;
            }
            return (int) (y / this.indexList.getHeight() * this.indexLabels.size());
        }
        return 0;
    }

    /**
     * Picks the matcher for the input and refreshes the result adapter once, after searchResults
     * has been rebuilt.
     */
    private void filterBySearch(Editable editable) {
        String input = editable.toString();
        searchResults.clear();
        if (isChinese) {
            // In Chinese mode only text classed as letters goes to pinyin matching; Chinese text,
            // digits and anything else are matched against the displayed names.
            if (SearchMatcher.isChineseText(input)) {
                filterByName(input);
            } else if (SearchMatcher.isNumericText(input)) {
                filterByName(input);
            } else if (SearchMatcher.isLetterText(input)) {
                filterByPinyin(input);
            } else {
                filterByName(input);
            }
        } else {
            filterByName(input);
        }
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Adds each country whose pinyin fits the input, trying looser rules in turn for countries not
     * yet matched: getMatchPin containing the input, any single syllable of getNamePinyinList
     * starting with it, then runs of whole syllables, then mixes of whole syllables and
     * getMatchPin characters. The input is first converted with PinyinUtils.toUpperPinyin.
     */
    private void filterByPinyin(String input) {
        String inputPinyin = PinyinUtils.toUpperPinyin(input);
        for (int i = 0; i < allCountries.size(); i++) {
            CountryBean countryBean = allCountries.get(i);
            if (countryBean.getMatchPin().contains(inputPinyin)) { //全拼
                searchResults.add(countryBean);
                continue;
            }

            boolean result = false;//前缀
            for (int pi = 0; pi < countryBean.getNamePinyinList().size(); pi++) {
                String namePin = countryBean.getNamePinyinList().get(pi);
                if (!TextUtils.isEmpty(namePin) && namePin.startsWith(inputPinyin)) {
                    searchResults.add(countryBean);
                    result = true;
                    break;
                }
            }

            if (!result) { //汉字拼音
                if (!TextUtils.isEmpty(countryBean.getNamePinYin()) && countryBean.getNamePinYin().contains(inputPinyin)) {
                    // Tries each syllable as a start and joins it with all later syllables; the
                    // country is added when the joined text starts with the input.
                    for (int ii = 0; ii < countryBean.getNamePinyinList().size(); ii++) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int jj = ii; jj < countryBean.getNamePinyinList().size(); jj++) {
                            stringBuilder.append(countryBean.getNamePinyinList().get(jj));
                        }
                        if (stringBuilder.toString().startsWith(inputPinyin)) {
                            searchResults.add(countryBean);
                            result = true;
                        }
                    }
                }

                // Only for names of more than two syllables.
                if (!result && countryBean.getNamePinyinList().size() > 2) { //汉字+拼音模糊匹配(首字前2个)
                    // For each syllable j short of the last two, checks three shapes for exact
                    // equality with the input, growing one character at a time: syllable j
                    // followed by getMatchPin characters from index j+1; syllables 0 to j followed
                    // by those characters; and syllables j through k followed by characters from
                    // index k+1. Example: syllables BO, LI, WEI, YA and match string BLWY: j 0
                    // builds BOL, BOLW, BOLWY, so input BOLW matches.
                    for (int j = 0; j < countryBean.getNamePinyinList().size(); j++) {
                        StringBuilder s1 = new StringBuilder();
                        s1.append(countryBean.getNamePinyinList().get(j));
                        if (j < countryBean.getNamePinyinList().size() - 2) {
                            // Local variable that shadows the lastIndex field; it does not touch
                            // the index-touch state.
                            int lastIndex = j + 1;
                            for (int jj = lastIndex; jj < countryBean.getMatchPin().length(); jj++) {
                                s1.append(countryBean.getMatchPin().charAt(jj));
                                if (s1.toString().equals(inputPinyin)) {
                                    searchResults.add(countryBean);
                                    result = true;
                                    break;
                                }
                            }
                        }

                        if (!result) {
                            StringBuilder s2 = new StringBuilder();
                            for (int k = 0; k <= j; k++) {
                                s2.append(countryBean.getNamePinyinList().get(k));
                            }
                            if (j < countryBean.getNamePinyinList().size() - 2) {
                                for (int kk = j + 1; kk < countryBean.getMatchPin().length(); kk++) {
                                    s2.append(countryBean.getMatchPin().charAt(kk));
                                    if (s2.toString().equals(inputPinyin)) {
                                        searchResults.add(countryBean);
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // A match from the first shape ends the search for this country.
                            break;
                        }

                        if (!result && j < countryBean.getNamePinyinList().size() - 2) { //汉字+拼音模糊匹配(中间X个)
                            StringBuilder s3 = new StringBuilder();
                            s3.append(countryBean.getNamePinyinList().get(j));
                            int lastIndex = j + 1;
                            for (int k = lastIndex; k < countryBean.getNamePinyinList().size(); k++) {
                                s3.append(countryBean.getNamePinyinList().get(k));
                                StringBuilder s4 = new StringBuilder();
                                s4.append(s3.toString());
                                if (j < countryBean.getNamePinyinList().size() - 2) {
                                    for (int kk = k + 1; kk < countryBean.getMatchPin().length(); kk++) {
                                        s4.append(countryBean.getMatchPin().charAt(kk));
                                        if (s4.toString().equals(inputPinyin)) {
                                            searchResults.add(countryBean);
                                            result = true;
                                            break;
                                        }
                                    }
                                }
                                if (result) {
                                    break;
                                }
                            }
                        }

                        // Stops at the first syllable j that produced a match.
                        if (result) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts countries whose displayed name starts with the input at the front of searchResults and
     * appends those that only contain it; in non-Chinese mode both sides are uppercased so
     * matching ignores case. Because each prefix hit is inserted at index 0, prefix hits end up in
     * reverse scan order. Example: input al matches ALBANIA as a prefix and AUSTRALIA as a
     * contained string.
     */
    private void filterByName(String input) {
        for (int i = 0; i < allCountries.size(); i++) {
            CountryBean countryBean = allCountries.get(i);
            // Beans with no country name cannot match and are skipped.
            if (TextUtils.isEmpty(countryBean.getCountryName())) {
                continue;
            }
            String first = isChinese ? input : input.toUpperCase();
            String second = isChinese ? countryBean.getCountryName() : countryBean.getCountryName().toUpperCase();
            if (second.startsWith(first)) {
                searchResults.add(0, countryBean);
            } else if (second.contains(first)) {
                searchResults.add(countryBean);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard in case the activity closes while search is open.
        NetworkUtils.hideKeyboard(PhoneSelectActivity.this, searchLayout);
    }

    /**
     * Layout manager for the main list whose smooth scrolls land the target row at the top, so a
     * chosen section header appears first.
     */
    public static class SnapStartLinearLayoutManager extends LinearLayoutManager {
        private static final int MAX_SCROLL_ON_FLING_DURATION = 1500;

        public SnapStartLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                // Snap the target item to the start of the list
                @Override
                protected int getVerticalSnapPreference() {
                    return -1;
                }

                @Override
                protected int calculateTimeForScrolling(int scrollAmount) {
                    // Caps the distance used for timing at 1500 pixels, so a jump across many rows
                    // takes no longer than a 1500-pixel scroll would.
                    if (scrollAmount > MAX_SCROLL_ON_FLING_DURATION) {
                        scrollAmount = MAX_SCROLL_ON_FLING_DURATION;
                    }
                    return super.calculateTimeForScrolling(scrollAmount);
                }
            };
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }
}
