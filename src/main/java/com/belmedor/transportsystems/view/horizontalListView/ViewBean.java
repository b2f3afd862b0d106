/*
 * Uses the same class for a filter group and for an option, and builds the POI search filters from
 * two JSON texts. getSuperMapPoi returns up to three groups, each a ViewBean whose bizAreaList
 * holds option ViewBeans; options marked back are the ones a tab bar shows as chosen at the start.
 * Group ids are "0", "1" and "2", and all three groups are single-choice. parseArray and getString
 * turn missing or null JSON into empty arrays and null strings, so absent data gives empty groups
 * rather than errors.
 */
package com.belmedor.transportsystems.view.horizontalListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件: one filter group (a tab, whose bizAreaList holds its options) or one option of a
 * group. An option's parentId says which kind it is: "-2" a search radius whose id is the
 * distance in metres, "-3" a district whose id is a comma-separated list of admin codes, and
 * anything else a POI layer whose id is the layer name.
 */
public class ViewBean {

	private static final String PARENT_LAYER = "-1";
	private static final String PARENT_DISTANCE = "-2";
	private static final String PARENT_DISTRICT = "-3";

	private String id;
	private String parentId;
	private String text;
	/** Group: only one option can be chosen. */
	private boolean single;
	/** Option: the "all" entry of a multi-choice group. */
	private boolean parent;
	/** Option: chosen when the filter is first shown. */
	private boolean back;
	private boolean check;
	/**
	 * Starts empty, so groups built in this class can add to it directly; setBizAreaList replaces
	 * the list object itself.
	 */
	private List<ViewBean> bizAreaList = new ArrayList<>();

	public ViewBean() {
	}

	/**
	 * Used by getSuperMapPoi; the public no-argument constructor leaves every field at its
	 * default.
	 */
	private ViewBean(String id, String parentId, String text) {
		this.id = id;
		this.parentId = parentId;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getText() {
		return text;
	}

	public boolean isSingle() {
		return single;
	}

	public boolean isParent() {
		return parent;
	}

	public boolean isBack() {
		return back;
	}

	public boolean getCheck() {
		return check;
	}

	public List<ViewBean> getBizAreaList() {
		return bizAreaList;
	}

	public void setBizAreaList(ArrayList<ViewBean> bizAreaList) {
		this.bizAreaList = bizAreaList;
	}

	/**
	 * Builds the three single-choice filter groups of the map POI search: 分类, 范围 and 区域.
	 *
	 * @param superMapCondition the asset supermap.txt: a JSON array of groups, each
	 *                          {"subList":[{"name":"中餐","layer":"Food_China_pt@POI_Other"},...]}
	 * @param xingzhengquhua    the asset xingzhengquhua.txt: a JSON array of districts,
	 *                          [{"name":"金水区","code":"410105"},...]
	 * @param title             the category name the page opened with (e.g. 中餐); its group's
	 *                          options are offered, with it chosen. Null or unknown: all options.
	 */
	public static List<ViewBean> getSuperMapPoi(String superMapCondition, String xingzhengquhua, String title) {
		List<ViewBean> groups = new ArrayList<>();

		// 分类: the options of the group that holds the title, or of every group.
		ViewBean layerGroup = new ViewBean("0", null, "分类");
		layerGroup.single = true;
		List<ViewBean> allLayers = new ArrayList<>();
		List<ViewBean> titleLayers = null;
		JsonArray conditionArray = parseArray(superMapCondition);
		for (JsonElement groupElement : conditionArray) {
			if (!groupElement.isJsonObject() || !groupElement.getAsJsonObject().has("subList")) {
				continue;
			}
			List<ViewBean> groupLayers = new ArrayList<>();
			for (JsonElement item : groupElement.getAsJsonObject().getAsJsonArray("subList")) {
				JsonObject layer = item.getAsJsonObject();
				ViewBean option = new ViewBean(getString(layer, "layer"), PARENT_LAYER, getString(layer, "name"));
				// Matching is exact on the name; when the title appears in several groups, the
				// last such group wins, because titleLayers is overwritten each time.
				option.back = title != null && title.equals(option.text);
				if (option.back) {
					titleLayers = groupLayers;
				}
				groupLayers.add(option);
			}
			allLayers.addAll(groupLayers);
		}
		// Example: title 中餐 in a group holding 中餐 and 西餐 gives just those two options, with 中餐
		// chosen; a null title gives every group's options with none chosen.
		layerGroup.bizAreaList.addAll(titleLayers != null ? titleLayers : allLayers);
		groups.add(layerGroup);

		// 范围: search radius around the user; 5 km is the page's starting radius.
		ViewBean distanceGroup = new ViewBean("1", null, "范围");
		distanceGroup.single = true;
		int[] distances = {1000, 3000, 5000, 10000};
		for (int distance : distances) {
			// Integer division gives the labels 1公里, 3公里, 5公里 and 10公里, while the id keeps metres,
			// e.g. "3000".
			ViewBean option = new ViewBean(String.valueOf(distance), PARENT_DISTANCE, distance / 1000 + "公里");
			option.back = distance == 5000;
			distanceGroup.bizAreaList.add(option);
		}
		groups.add(distanceGroup);

		// 区域: the whole city (every code) and then each district.
		ViewBean districtGroup = new ViewBean("2", null, "区域");
		districtGroup.single = true;
		List<ViewBean> districts = new ArrayList<>();
		StringBuilder allCodes = new StringBuilder();
		for (JsonElement item : parseArray(xingzhengquhua)) {
			if (!item.isJsonObject()) {
				continue;
			}
			String code = getString(item.getAsJsonObject(), "code");
			// Districts without a code are left out of both the option list and the combined code.
			if (code == null || code.isEmpty()) {
				continue;
			}
			districts.add(new ViewBean(code, PARENT_DISTRICT, getString(item.getAsJsonObject(), "name")));
			// Example: codes 410105 and 410102 give the 全市 option the id "410105,410102".
			if (allCodes.length() > 0) {
				allCodes.append(",");
			}
			allCodes.append(code);
		}
		// With no usable district the 区域 group is left out, so callers may receive only two
		// groups.
		if (!districts.isEmpty()) {
			// 全市 comes first, and no district option is marked back, so this group starts with
			// nothing chosen.
			districtGroup.bizAreaList.add(new ViewBean(allCodes.toString(), PARENT_DISTRICT, "全市"));
			districtGroup.bizAreaList.addAll(districts);
			groups.add(districtGroup);
		}
		return groups;
	}

	private static JsonArray parseArray(String json) {
		// Null, blank or non-array JSON yields an empty array, so a missing asset just leaves its
		// group empty.
		if (json == null || json.trim().isEmpty()) {
			return new JsonArray();
		}
		JsonElement element = JsonParser.parseString(json);
		return element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	private static String getString(JsonObject object, String key) {
		JsonElement value = object.get(key);
		// A missing key and a JSON null both give null; other values are converted with
		// getAsString.
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
