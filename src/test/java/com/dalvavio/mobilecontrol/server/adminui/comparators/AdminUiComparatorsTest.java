package com.dalvavio.mobilecontrol.server.adminui.comparators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.model.SelectItem;

import org.junit.jupiter.api.Test;

class AdminUiComparatorsTest {

    @Test
    void selectItemsSortByLabelIgnoringCase() {
        List<SelectItem> items = new ArrayList<>(Arrays.asList(
                new SelectItem("3", "beta"), new SelectItem("1", "Gamma"), new SelectItem("2", "Alpha")));
        items.sort(new SelectItemComparator());
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma"),
                items.stream().map(SelectItem::getLabel).collect(Collectors.toList()));
    }

    @Test
    void selectItemsSortByValue() {
        List<SelectItem> items = new ArrayList<>(Arrays.asList(
                new SelectItem("Europe/Berlin", "z"), new SelectItem("America/New_York", "y"), new SelectItem("Asia/Tokyo", "a")));
        items.sort(new SelectItemValueComparator());
        assertEquals(Arrays.asList("America/New_York", "Asia/Tokyo", "Europe/Berlin"),
                items.stream().map(i -> (String) i.getValue()).collect(Collectors.toList()));
    }

    @Test
    void appsSortByNameIgnoringCaseThenIdentifier() {
        List<AppReputationJson> apps = new ArrayList<>(Arrays.asList(
                new AppReputationJson("mail", "com.b", null),
                new AppReputationJson("Browser", "com.x", null),
                new AppReputationJson("Mail", "com.a", null)));
        apps.sort(new AppReputationComparator());
        assertEquals(Arrays.asList("com.x", "com.a", "com.b"),
                apps.stream().map(AppReputationJson::getIdentifier).collect(Collectors.toList()));
    }

    @Test
    void devicePropertyTemplatesSortByKeyIgnoringCase() {
        List<DevicePropertyTemplate> templates = new ArrayList<>();
        for (String key : Arrays.asList("location", "Asset", "cost")) {
            DevicePropertyTemplate template = new DevicePropertyTemplate();
            template.setPropertyKey(key);
            templates.add(template);
        }
        templates.sort(new DevicePropertyTemplateComparator());
        assertEquals(Arrays.asList("Asset", "cost", "location"),
                templates.stream().map(DevicePropertyTemplate::getPropertyKey).collect(Collectors.toList()));
    }
}
