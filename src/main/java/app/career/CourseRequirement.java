/*
 * Holds one course's admission requirements at one school, parsed from a DOM element, and renders
 * them as HTML or as plain text. The constructor fills the candidate count and score fields, the
 * two Question rules read by EligibilityRules, and the requirement strings. Every renderer reads
 * these fields together with the owning School. toHtml and toPlainText present competitiveness
 * through AdmissionChances and competitiveDetails, while toHtmlFull and buildText present subject,
 * O-level, direct-entry and school details. Each of toHtml, toHtmlFull, buildText and toPlainText
 * substitutes an activation message when AppConfig.isActivated() returns false.
 */
package app.career;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CourseRequirement {

    /**
     * Builds the sentence from courseName and the school's name, so institution must be non-null.
     */
    public String requirementHeader() {
        return "Below are the requirements to study " + courseName + " in " + institution.name;
    }

    /**
     * Returns the same sentence as requirementHeader.
     */
    public String requirementSummary() {
        return "Below are the requirements to study " + courseName + " in " + institution.name;
    }

    /**
     * Maps candidates to a band from 1 to 7 with the same boundaries as candidateBand. For 750 the
     * first three tests fail and 750 < 1000 gives 4. Exactly 5000 still falls in band 6, 5001
     * gives 7, and 0 gives 1.
     */
    public int bandIndex() {
        if (candidates < 50) {
            return 1;
        } else if (candidates < 100) {
            return 2;
        } else if (candidates < 500) {
            return 3;
        } else if (candidates < 1000) {
            return 4;
        } else if (candidates < 2000) {
            return 5;
        } else if (candidates <= 5000) {
            return 6;
        } else {
            return 7;
        }
    }

    /**
     * Labels the same bands as bandIndex, except that 0 candidates gives Unknown instead of the
     * lowest band. Because each test is strict, 50 is labelled 50-100 and 100 is labelled 100-500.
     */
    public String candidateBand() {
        String result = "Unknown";
        if (this.candidates != 0) {
            if (this.candidates < 50) {
                result = "0-50";
            } else if (this.candidates < 100) {
                result = "50-100";
            } else if (this.candidates < 500) {
                result = "100-500";
            } else if (this.candidates < 1000) {
                result = "500-1000";
            } else if (this.candidates < 2000) {
                result = "1000-2000";
            } else if (this.candidates <= 5000) {
                result = "2000-5000";
            } else {
                result = "Above 5000";
            }
        }
        return result;
    }

    /**
     * Picks the largest top group the candidate count can fill, using thresholds strictly above
     * 100, 50 and 20. For 75 candidates it shows score50 to maxScore under the Top 50 title. The
     * returned map always has the keys title, range and note, which toHtml and toPlainText read.
     */
    private Map<String, String> competitiveDetails() {
        Map<String, String> map = new HashMap<>();
        // The note depends only on the course and school names, not on the candidate count.
        String bla = AdmissionChances.describeRange(courseName, institution.name);
        int dd = this.bandIndex();
        String cres = "";
        String t = "";
        if (candidates > 100) {
            cres = score100 + " - " + this.maxScore;
            t = "UTME Score Range of Top 100 Candidates";
        } else if (candidates > 50) {
            cres = score50 + " - " + this.maxScore;
            t = "UTME Score Range of Top 50 Candidates";
        } else if (candidates > 20) {
            cres = score20 + " - " + this.maxScore;
            t = "UTME Score Range of Top 20 Candidates";
        } else {
            cres = minScore + " - " + this.maxScore;
            t = "UTME Score Range of All Candidates";
        }
        map.put("title", t);
        map.put("range", cres);
        map.put("note", bla);
        return map;
    }

    /**
     * Creates a fresh WebView for the given context and loads html into it through
     * AppUtils.loadHtml. The view is not attached to any parent here.
     */
    public View createWebView(Context ctx, String html) {
        WebView webView = new WebView(ctx);
        AppUtils.loadHtml(webView, html);
        return webView;
    }

    /**
     * Uses the same thresholds as competitiveDetails, so the returned score is the lower end of
     * the range that method shows. 101 candidates gives score100, exactly 100 gives score50, and
     * 20 or fewer gives minScore.
     */
    public int minimumScore() {
        if (this.candidates > 100) {
            return score100;
        } else if (this.candidates > 50) {
            return score50;
        } else if (this.candidates > 20) {
            return score20;
        } else {
            return minScore;
        }
    }

    /**
     * Renders the competitiveness page: a centred course and school heading, a coloured block for
     * competitiveLevel with its AdmissionChances text, then the score range block from
     * competitiveDetails. The result is wrapped in an html body.
     */
    public String toHtml() {
        String content = "";
        content = String.format("<h2 style='text-align:center' >%1$s</h2>", courseName)
                + String.format("<h3 style='text-align:center' >%1$s</h3>", institution.name);
        content += "<hr>";

        int new_level = competitiveLevel;
        // competitiveLevel is a 1-based index into AdmissionChances.labels and colors. It must be
        // at least 1 and no larger than their length; the default 0, kept when the element had no
        // min attribute, would index -1.
        String lede = AdmissionChances.labels[new_level - 1];
        String level_color = AdmissionChances.colors[new_level - 1];
        String title = "Competitive Level";

        title = "<h3 "
                + " style='width:100%;color:#616161' " + ">"
                + title + "</h3>";

        // The %% escapes are needed because this style string is itself a format pattern. The 100%
        // in title needs no escape because title is only ever passed as an argument.
        lede = String.format("<p %1$s>%2$s</p>", ""
                + String.format(" style='width:100%%;color:#000000;background-color:%1$s;padding:6px;font-size:16px;font-style:bold;' ", level_color)
                , lede);
        String paragraph = "<p>" + AdmissionChances.describeChance(new_level, this.courseName, this.institution.name) + "</p>";

        content += String.format("<div>%1$s%2$s%3$s</div>", title, lede, paragraph);

        // competitiveDetails builds a new map on each call. Its title, range and note replace the
        // values the first block used.
        Map<String, String> dtd = competitiveDetails();
        title = dtd.get("title");
        title = "<h3 "
                + " style='width:100%;color:#616161' " + ">"
                + title + "</h3>";

        lede = dtd.get("range");

        lede = String.format("<p %1$s>%2$s</p>", ""
                        + " style='color:#388E3C;font-weight:bold;font-size:16px;' "
                , lede);

        paragraph = "<p>" + dtd.get("note") + "</p>";

        content += String.format("<div>%1$s%2$s%3$s</div>", title, lede, paragraph);

        // When AppConfig.isActivated() returns false, everything built above is discarded. The
        // message is still wrapped in the same html body below.
        if (!AppConfig.isActivated()) {
            content = "You need to activate this app to view requirement or competitiveness.";
        }

        // content is passed as a format argument, so any percent signs inside it are not read as
        // format codes.
        content = String.format("<html><body style='font-family:verdana;font-size:14;margin:2px;padding:20px;'>" +
                "<div style='margin:0;padding:0;'>%1$s</div>" +
                "</body></html>", content);

        return content;
    }

    /**
     * Renders the full requirement page. Each section is built first: UTME subjects, O-level, the
     * two special-requirement lists, direct entry, catchment area and school info. A section is
     * then appended only if its source text is longer than one character, in the order of the
     * checks near the end.
     */
    public String toHtmlFull() {
        String content = "";
        content = String.format("<h2 style='text-align:center' >%1$s</h2>", courseName)
                + String.format("<h3 style='text-align:center' >%1$s</h3>", institution.name);

        content += "<hr>";

        String ownership = this.institution.ownership;
        String email = this.institution.email;
        String phone = this.institution.phone;
        String state = this.institution.state;
        String website = this.institution.website;
        // abbreviation must be non-null. Its upper-cased form prefixes both special-requirement
        // headings.
        String abbr = this.institution.abbreviation.toUpperCase();

        String directEntry = this.directEntryRequirement;
        String OLevel = this.oLevelRequirement;
        String directSC = this.directEntrySpecialConsideration;
        String UtmeSC = this.utmeSpecialConsideration;
        String title = "";
        String paragraph = "";

        // String.split takes a regular expression, and a bare | would match the empty string.
        // Pattern.quote makes it split on the literal bar, so a|b gives two list items.
        String[] ssd = directSC.split(Pattern.quote("|"));
        String htmld = "";
        for (String s : ssd) {
            htmld += String.format("<li>%1$s</li>", s);
        }
        paragraph = String.format("<ul %1$s >%2$s</ul>", " style='margin-left:16px;padding:0;' ", htmld);
        directSC = paragraph;

        ssd = UtmeSC.split(Pattern.quote("|"));
        htmld = "";
        for (String s : ssd) {
            // Pieces that are empty or only spaces, such as the one between two adjacent bars, are
            // not listed.
            if (s.trim().length() == 0) {
                continue;
            }
            htmld += String.format("<li>%1$s</li>", s);
        }
        paragraph = String.format("<ul %1$s >%2$s</ul>", " style='margin-left:16px;padding:0;' ", htmld);
        UtmeSC = paragraph;

        // utmeSubjects already begins with English Language, added by the constructor.
        paragraph = this.utmeSubjects;

        title = "<h3 "
                + " style='width:100%;color:#616161' " + " >"
                + "UTME Subject Combination" + "</h3>";
        String q1 = String.format("<div>%1$s%2$s</div>", title, paragraph);

        paragraph = OLevel;
        title = "<h3 "
                + " style='width:100%;color:#616161' " + " >"
                + "UTME O-Level Requirement" + "</h3>";

        String q2 = String.format("<div>%1$s%2$s</div>", title, paragraph);

        paragraph = UtmeSC;
        title = "<h3 "
                + " style='width:100%;color:#616161' " + " >"
                + abbr + " Special Requirement For UTME Candidates" + "</h3>";

        String q3 = String.format("<div>%1$s%2$s</div>", title, paragraph);

        paragraph = directEntry;
        title = "<h3 "
                + " style='width:100%;color:#616161' " + " >"
                + "Direct Entry Requirement" + "</h3>";

        String q4 = String.format("<div>%1$s%2$s</div>", title, paragraph);

        paragraph = directSC;
        title = "<h3 "
                + " style='width:100%;color:#616161' " + " >"
                + abbr + " Special Requirement For Direct Entry Candidates" + "</h3>";

        String q5 = String.format("<div>%1$s%2$s</div>", title, paragraph);

        paragraph = this.institution.categories;
        title = "<h3 "
                + " style='width:100%;color:#616161' " + " >"
                + "Catchment Area" + "</h3>";

        String q6 = String.format("<div>%1$s%2$s</div>", title, paragraph);

        String t = "";

        String k0 = "";
        // k1 always has text around the abbreviation, so k0 starts non-empty and the School Info
        // block is always appended.
        String k1 = String.format("<p><span %1$s >Abbreviation: %2$s</span></p>", " style='position:relative;top:-5px;left:2px;' ", institution.abbreviation);

        // Each info line is an icon from AppUtils.joinPath beside a span nudged up 5px to sit
        // level with the 20px image. Argument %2$s supplies both width and height.
        t = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s institution</span></p>", AppUtils.joinPath("app", "building.png"), "20px", ownership, " style='position:relative;top:-5px;left:2px;' ");
        String k6 = t;

        t = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s state</span></p>", AppUtils.joinPath("app", "place.png"), "20px", state, " style='position:relative;top:-5px;left:2px;' ");

        String k2 = t;

        t = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>", AppUtils.joinPath("app", "email.png"), "20px", email, " style='position:relative;top:-5px;left:2px;' ");

        String k3 = t;

        t = String.format("<p'><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>", AppUtils.joinPath("app", "phone.png"), "20px", phone, " style='position:relative;top:-5px;left:2px;' ");
        String k4 = t;

        t = String.format("<p><img src='%1$s' width='%2$s' height='%2$s' /><span %4$s >%3$s</span></p>", AppUtils.joinPath("app", "web.png"), "20px", website, " style='position:relative;top:-5px;left:2px;' ");
        String k5 = t;

        // Contact lines are added in the order ownership, state, email, website, phone. Each is
        // added only when its value is longer than one character, so a one-character value counts
        // as absent.
        k0 = k1;
        if (ownership.length() > 1) {
            k0 += k6;
        }
        if (state.length() > 1) {
            k0 += k2;
        }
        if (email.length() > 1) {
            k0 += k3;
        }
        if (website.length() > 1) {
            k0 += k5;
        }
        if (phone.length() > 1) {
            k0 += k4;
        }

        String q7 = "";

        title = "<h3 "
                + " style='width:100%;color:#616161' " + " >"
                + "School Info" + "</h3>";
        q7 = String.format("<div>%1$s%2$s</div>", title, k0);

        // Because the constructor prefixes utmeSubjects with English Language, this section is
        // always present for parsed requirements.
        if (this.utmeSubjects.length() > 1) {
            content += q1;
        }

        if (OLevel.length() > 1) {
            content += q2;
        }

        // The special-requirement checks read the raw fields, because UtmeSC and directSC now hold
        // ul markup that is never empty.
        if (this.utmeSpecialConsideration.length() > 1) {
            content += q3;
        }

        if (directEntry.length() > 1) {
            content += q4;
        }

        if (this.directEntrySpecialConsideration.length() > 1) {
            content += q5;
        }

        if (this.institution.categories.length() > 1) {
            content += q6;
        }

        if (k0.length() > 1) {
            content += q7;
        }

        // Same activation check as toHtml. The finished sections are thrown away when it fails.
        if (!AppConfig.isActivated()) {
            content = "You need to activate this app to view requirement or competitiveness.";
        }

        content = String.format("<html><body style='font-family:verdana;font-size:14;margin:2px;padding:20px;'>" +
                "<div style='margin:0;padding:0;'>%1$s</div>" +
                "</body></html>", content);

        return content;
    }

    /**
     * Builds a plain-text version of the full requirements. includeSchool adds the school name to
     * the opening line and appends the School Info block. usePromo appends a footer whose
     * bracketed placeholders go through AppConfig.replaceTokens. Unlike the HTML builders, it
     * returns the activation message at once without building anything.
     */
    public String buildText(boolean includeSchool, boolean usePromo){
        if(!AppConfig.isActivated()){
            return "You need to activate this app to view requirement or competitiveness.";
        }
        String content = "";
        content = "Below are the requirements to study " + courseName;
        if (includeSchool) {
            content += " in the " + institution.name;
        }

        content += "\n\n";
        content += "UTME Subjects" + ":\n";
        content += utmeSubjects;

        content += "\n\n";
        content += "O-Level Requirement:\n";
        content += oLevelRequirement;

        // Optional sections here only need a length above 0, while toHtmlFull needs more than one
        // character. String.replace is literal, so a|b is printed as a and b on separate lines.
        if (utmeSpecialConsideration.length() > 0) {
            content += "\n\n";
            content += "UTME Special Consideration:\n";
            content += utmeSpecialConsideration.replace("|", "\n");
        }

        content += "\n\n";

        content += "Direct Entry Requirement:\n";
        content += directEntryRequirement;

        if (directEntrySpecialConsideration.length() > 0) {
            content += "\n\n";
            content += "Direct Entry Special Consideration:\n";
            content += directEntrySpecialConsideration.replace("|", "\n");
        }

        if (institution.categories.length() > 0) {
            content += "\n\n";
            content += "Catchment Area:\n";
            content += institution.categories;
        }

        if (includeSchool) {
            content += "\n\n";
            content += "School Info:";
            content += "\n";
            content += "Abbreviation: " + this.institution.abbreviation;
            content += "\n";
            // Ownership is always printed, even when empty; state, website, email and phone are
            // printed only when non-empty.
            content += "Owned By: " + this.institution.ownership;

            if (institution.state.length() > 0) {
                content += "\n";
                content += "State: " + this.institution.state;
            }

            if (institution.website.length() > 0) {
                content += "\n";
                content += "Website: " + this.institution.website;
            }

            if (institution.email.length() > 0) {
                content += "\n";
                content += "Email Address: " + this.institution.email;
            }

            if (institution.phone.length() > 0) {
                content += "\n";
                content += "Phone Number: " + this.institution.phone;
            }
        }

        if (usePromo) {
            String promo = "\n____________\nGenerated By [ProductName] App\n[DownLoadLink]";
            promo = AppConfig.replaceTokens(promo);
            content += promo;
        }
        return content;

    }

    /**
     * Full text including the school details and the promo footer.
     */
    public String toTextFull() {
        return buildText(true, true);
    }

    /**
     * Plain-text counterpart of toHtml: course and school, the level label with its chance text,
     * then the title, range and note from competitiveDetails. It has the same 1-based precondition
     * on competitiveLevel as toHtml.
     */
    public String toPlainText(boolean usePromo) {
        if(!AppConfig.isActivated()){
            return "You need to activate this app to view requirement or competitiveness.";
        }
        String content = "";

        content = courseName;
        content += "\n";
        content += institution.name;
        content += "\n\n";

        int new_level = competitiveLevel;
        String lede = AdmissionChances.labels[new_level - 1];
        String title = "Competitive Level";

        content += title + ": ";

        content += lede;

        String paragraph = AdmissionChances.describeChance(new_level, this.courseName, this.institution.name);

        content += "\n";
        content += paragraph;

        content += "\n\n";

        Map<String, String> dtd = competitiveDetails();
        title = dtd.get("title");

        content += title;

        lede = dtd.get("range");

        content += "\n";
        content += lede;

        paragraph = dtd.get("note");

        content += "\n";
        content += paragraph;

        if (usePromo) {
            String promo = "\n____________\nGenerated By [ProductName] App\n[DownLoadLink]";
            promo = AppConfig.replaceTokens(promo);
            content = content + promo;
        }

        // Only <b> and </b> are removed, and this happens after the promo is appended; any other
        // tags stay in the text.
        content = content.replace("<b>", "");
        content = content.replace("</b>", "");

        return content;
    }

    /**
     * Requires a level above 0 and more than one candidate. A true result therefore guarantees the
     * level is at least 1, as toHtml and toPlainText need.
     */
    public boolean isCompetitive() {
        return competitiveLevel > 0 && this.candidates > 1;
    }

    /**
     * getAttribute returns an empty string for an absent attribute, and Integer.valueOf throws
     * NumberFormatException on that or on non-numeric text. So t is required, and when min is
     * present, max, mean, median, s20, s50, s100 and r must be present too. Without min, all the
     * scores and competitiveLevel stay 0.
     */
    public CourseRequirement(Element el, School school) {
        this.institution = school;
        this.courseName = el.getAttribute("n");
        this.candidates = Integer.valueOf(el.getAttribute("t"));
        if (el.hasAttribute("c1")) {
            int xc1 = Integer.valueOf(el.getAttribute("c1"));
            int xc2 = Integer.valueOf(el.getAttribute("c2"));
            int xc3 = Integer.valueOf(el.getAttribute("c3"));
            int xc4 = Integer.valueOf(el.getAttribute("c4"));
        }
        if (el.hasAttribute("min")) {
            this.minScore = Integer.valueOf(el.getAttribute("min"));
            this.maxScore = Integer.valueOf(el.getAttribute("max"));
            int xmean = Integer.valueOf(el.getAttribute("mean"));
            int xmedian = Integer.valueOf(el.getAttribute("median"));
            this.score20 = Integer.valueOf(el.getAttribute("s20"));
            this.score50 = Integer.valueOf(el.getAttribute("s50"));
            this.score100 = Integer.valueOf(el.getAttribute("s100"));
            this.competitiveLevel = Integer.valueOf(el.getAttribute("r"));
        }

        // faculty stays empty when fac is absent. The trimmed value is the grouping key used by
        // CourseIndex.
        if (el.hasAttribute("fac")) {
            this.faculty = el.getAttribute("fac").trim();
        }

        // getElementsByTagName searches all descendants, not just direct children. A sreq whose
        // number is 4 becomes utmeRule and any other becomes directRule. If several map to the
        // same field, the last one wins.
        NodeList nl = el.getElementsByTagName("sreq");
        for (int q = 0, tot = nl.getLength(); q < tot; q++) {
            Element t = (Element) nl.item(q);
            Question question = new Question(t);
            if (question.number == 4) {
                utmeRule = question;
            } else {
                directRule = question;
            }
        }

        NodeList nodeList = el.getElementsByTagName("pas");
        // Only the first pas element is read, and its trimmed text is split on commas. Without
        // one, passSubjects stays empty and oLevelMet lets no pass grade count.
        if (nodeList.getLength() > 0) {
            this.passSubjects = NumberUtils.toList(((Element) nodeList.item(0)).getTextContent().trim().split(","));
        }

        this.directEntryRequirement = AppUtils.getElementText(el, "dr").trim();
        this.oLevelRequirement = AppUtils.getElementText(el, "ur").trim();
        // English Language is prepended to the listed subjects, matching utmeSubjectsMet, which
        // also adds it to the candidate's own list.
        this.utmeSubjects = "English Language, " + AppUtils.getElementText(el, "us").trim();
        this.directEntrySpecialConsideration = AppUtils.getElementText(el, "dc").trim();
        this.utmeSpecialConsideration = AppUtils.getElementText(el, "uc").trim();

    }

    /**
     * The owning school. Every renderer reads its name and other fields, so it must be non-null.
     */
    public School institution;

    public String faculty = "";

    public String courseName = "";
    /**
     * Drives bandIndex, candidateBand and minimumScore, and decides which top-group range
     * competitiveDetails shows.
     */
    public int candidates = 0;

    /**
     * These stay 0 unless the element had min. score20, score50 and score100 are the lower ends of
     * the top 20, 50 and 100 ranges.
     */
    public int minScore = 0;
    public int maxScore = 0;
    public int score20 = 0;
    public int score50 = 0;
    public int score100 = 0;

    /**
     * A 1-based index into the AdmissionChances arrays; 0 means none was parsed.
     */
    public int competitiveLevel = 0;

    public String utmeSubjects = "";
    public String oLevelRequirement = "";
    public String utmeSpecialConsideration = "";
    public String directEntryRequirement = "";
    public String directEntrySpecialConsideration = "";

    /**
     * Subjects where a pass grade may stand in for a credit; oLevelMet counts at most one of them.
     */
    public List<String> passSubjects = new ArrayList<String>();

    /**
     * CourseIndex considers this requirement only when both of these rules are set.
     */
    public Question utmeRule = null;
    public Question directRule = null;

}
