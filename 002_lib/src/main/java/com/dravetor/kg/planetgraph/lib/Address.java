/*
 * Address holds the result of splitting one address text: administrative levels from province down
 * to village, other place entities and leftover word segments. toRegionAddress and getFullSeg only
 * read fields that were filled in earlier through the Lombok setters.
 */
package com.dravetor.kg.planetgraph.lib;

import com.dravetor.kg.planetgraph.base.entity.BusinessCircle;
import com.dravetor.kg.planetgraph.base.entity.City;
import com.dravetor.kg.planetgraph.base.entity.Mall;
import com.dravetor.kg.planetgraph.base.entity.Office;
import com.dravetor.kg.planetgraph.base.entity.Province;
import com.dravetor.kg.planetgraph.base.entity.Region;
import com.dravetor.kg.planetgraph.base.entity.Town;
import com.dravetor.kg.planetgraph.base.entity.Village;
import com.dravetor.kg.planetgraph.base.entity.Xiaoqu;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class Address {
    private String originText;
    private String nonRegionText;
    private Province province;
    private City city;
    private Region region;
    private Town town;
    private Village village;
    private boolean isDescription;
    private Xiaoqu xiaoqu;
    private Office office;
    private Mall mall;
    private BusinessCircle businessCircle;
    private List<String> seg;

    /**
     * nonRegionText starts as the whole text, so it stays equal to originText until a setter
     * changes it.
     */
    public Address(String originText) {
        this.originText = originText;
        this.nonRegionText = originText;
    }

    public RegionAddress toRegionAddress() {
        RegionAddress regionAddress = new RegionAddress();

        if (this.province != null) {
            regionAddress.setProvince(this.province.name);
        }
        if (this.city != null) {
            regionAddress.setCity(this.city.name);
        }
        if (this.region != null) {
            regionAddress.setRegion(this.region.name);
        }
        if (this.town != null) {
            regionAddress.setTown(this.town.name);
        }

        regionAddress.setNonRegionText(this.nonRegionText);

        // The coordinate comes from the most specific set level among region, city and province,
        // and town is never used; with city and region both set, the region's latlng wins.
        if (this.region != null) {
            regionAddress.setLatlng(this.region.latlng);
        }
        else if (this.city != null) {
            regionAddress.setLatlng(this.city.latlng);
        }
        else if (this.province != null) {
            regionAddress.setLatlng(this.province.latlng);
        }

        return regionAddress;
    }

    /**
     * Lists names in the order province, city, region, town, village, skipping null levels, then
     * appends seg, which must be non-null for addAll; province P, city C and seg [x, y] give [P,
     * C, x, y].
     */
    public List<String> getFullSeg() {
        List<String> fullSeg = new ArrayList<>();
        if (this.province != null) {
            fullSeg.add(this.province.name);
        }
        if (this.city != null) {
            fullSeg.add(this.city.name);
        }
        if (this.region != null) {
            fullSeg.add(this.region.name);
        }
        if (this.town != null) {
            fullSeg.add(this.town.name);
        }
        if (this.village != null) {
            fullSeg.add(this.village.name);
        }
        fullSeg.addAll(this.seg);
        return fullSeg;
    }
}
