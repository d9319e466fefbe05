/*
 * Describes one company for two uses: Jackson binds it from site XML through the nested Site and
 * Comp wrappers, and it travels between Android components as a Parcelable. A company can also be
 * built from a stored entity, which supplies local file paths instead of URLs. The location
 * getters prefer those local paths and fall back to URL-decoding the remote URLs, so the same
 * callers work for stored and freshly parsed companies.
 */
package com.ixtalor.healthmarkets.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Class used for serialisation of company information.
 */
public class Company implements Parcelable {

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Order must match the Parcel constructor exactly. contentCount is not written, so it is null
     * after a round trip; writeValue lets a null industry survive.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(companyName);
        out.writeString(companyTicker);
        out.writeString(iconUrl);
        out.writeString(iconPath);
        out.writeString(headerImageUrl);
        out.writeString(headerImagePath);
        out.writeString(brandcolor);
        out.writeValue(industry);
    }

    /**
     * Android looks up this CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Company> CREATOR
            = new Parcelable.Creator<Company>() {
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them; adding a field means changing both
     * methods.
     */
    private Company(Parcel in) {
        companyName = in.readString();
        companyTicker = in.readString();
        iconUrl = in.readString();
        iconPath = in.readString();
        headerImageUrl = in.readString();
        headerImagePath = in.readString();
        brandcolor = in.readString();
        industry = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Wrapper for the site root, whose comp child holds the company list.
     */
    @JacksonXmlRootElement(localName = "site")
    public static class Site {
        @JacksonXmlProperty
        public Comp comp;

    }

    /**
     * Repeated page elements under comp bind straight into this list, with no extra wrapping
     * element.
     */
    public static class Comp {
        @JacksonXmlElementWrapper(useWrapping = false)
        public List<Company> page;

    }

    /**
     * No-argument constructor needed by Jackson to create instances, and used by getInstance.
     */
    public Company() {
    }

    /**
     * Copies name, ticker, file paths, industry, count and brand color from the stored entity.
     * iconUrl and headerImageUrl are left null, so the location getters rely on the file paths.
     */
    public static Company getInstance(com.ixtalor.healthmarkets.models.entities.Company companyEntity) {
        Company company = new Company();
        company.setCompanyName(companyEntity.getCompanyName());
        company.setCompanyTicker(companyEntity.getCompanyTicker());
        company.setIconPath(companyEntity.getIconFilePath());
        company.setHeaderImagePath(companyEntity.getHeaderFilePath());
        company.setIndustry(companyEntity.getIndustry());
        company.setContentCount(companyEntity.getContentCount());
        company.setBrandcolor(companyEntity.getBrandColor());
        return company;
    }


    public String getIconLocation() {
        String iconLocation;
        final String iconPath = getIconPath();
        if (iconPath != null && iconPath.length() > 0) {
            iconLocation = "file://" + iconPath;
        } else if (getIconUrl() != null) {
            try {
                iconLocation = URLDecoder.decode(getIconUrl(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                iconLocation = "";
            }
        } else {
            iconLocation = "";
        }

        return iconLocation;
    }

    public String getHeaderImageLocation() {
        String headerImageLocation;
        final String headerImagePath = getHeaderImagePath();
        if (headerImagePath != null && headerImagePath.length() > 0 && !headerImagePath.equals("")) {
            headerImageLocation = "file://" + headerImagePath;
        } else {
            if (this.getHeaderImageUrl() != null) {

                try {
                    headerImageLocation = URLDecoder.decode(this.getHeaderImageUrl(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    headerImageLocation = "";
                }
            } else {
                headerImageLocation = "";
            }
        }
        return headerImageLocation;
    }

    @JacksonXmlProperty(localName = "coname")
    private String companyName;

    @JacksonXmlProperty(localName = "coticker")
    private String companyTicker;

    @JacksonXmlProperty(localName = "icon")
    private String iconUrl;

    /**
     * Not bound from XML; set from the entity's icon file path.
     */
    @JsonIgnore
    private String iconPath;

    @JacksonXmlProperty(localName = "headerimg")
    private String headerImageUrl;

    @JsonIgnore
    private String headerImagePath;

    @JacksonXmlProperty(localName = "brandcolor")
    private String brandcolor;

    @JacksonXmlProperty(localName = "industry")
    private Integer industry;

    /**
     * Not bound from XML and not parcelled; only getInstance or the setter fills it.
     */
    @JsonIgnore
    private Integer contentCount;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyTicker() {
        return companyTicker;
    }

    public void setCompanyTicker(String companyTicker) {
        this.companyTicker = companyTicker;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String getHeaderImagePath() {
        return headerImagePath;
    }

    public void setHeaderImagePath(String headerImagePath) {
        this.headerImagePath = headerImagePath;
    }

    public String getBrandcolor() {
        return brandcolor;
    }

    public void setBrandcolor(String brandcolor) {
        this.brandcolor = brandcolor;
    }

    public Integer getIndustry() {
        return industry;
    }

    public void setIndustry(Integer industry) {
        this.industry = industry;
    }

    public Integer getContentCount() {
        return contentCount;
    }

    public void setContentCount(Integer contentCount) {
        this.contentCount = contentCount;
    }
}
