/*
 * Posts the onboarding notifications. When the config reports UTME, a CHALLENGE notification is
 * sent first, with a one-entry params map keyed ChallengeActivity. A welcome notification in the
 * OTHER category follows for every exam type. Its text is picked by exam type, and both texts pass
 * through AppConfig.replaceTokens before NotificationEntry.createAndSend.
 */
package app.alerts;

import com.qualera.gen.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class WelcomeMessages {
    public static void showWelcomeMessages(){
        // Only UTME builds get the extra challenge notification, and it is sent before the welcome
        // one, so the two arrive in that order.
        if(AppConfig.isUtme()){
            String message = AppConfig.replaceTokens("Last season of JAMB, those who embarked on this success journey with us defeated JAMB with a crushing blow. Here are some testimonials.\n\n1. Chinedu Bello Adamu (REG NO: 202200000001AA) who got a top score of 376 in our 2022 UTME Challenge got 334 in JAMB UTME.\n\n2. Tobi Okeke Ifeanyi (REG NO: 202200000002AB) scored 331 in 2022 UTME Challenge. Guess what his actual JAMB score is - 347!\n\n3. Samuel Ade Obinna (REG NO: 202200000003AC) scored 389 in 2022 UTME Challenge and defeated JAMB with a score of 335. All three candidates got a scholarship of NGN 100,000 each.\n\n2023 UTME Challenge is around the corner. Check out the date of each round and start practicing.\n\nPrivate practice predicts public performance. Rise and shine! \ud83c\udf1f");
            // The single entry maps ChallengeActivity to the label "Check Challenge" and travels
            // with the notification through createAndSend.
            Map<String, String> params = new HashMap<>();
            params.put("ChallengeActivity", "Check Challenge");
            String title = "It's Your Turn To Shine!";
            NotificationEntry.createAndSend(title, message, NotificationCategory.CHALLENGE.toString(), params, true);
        }
        // UTME is tested before SSCE, so if both flags were true the UTME text is used. Any other
        // exam falls through to the generic template, which names no exam itself and relies on the
        // [ExamName] token instead.
        String message = AppConfig.isUtme() ? "On this platform you will be sharpened until the genius in you is born. Here are what you stand to benefit from [ProductName] [ProductVersion]:\n1. Rigorous practice of authentic JAMB questions.\n2. Weekly high-quality educational videos\n3. Interesting educational games that will blow your mind.\n4. Weekly competition with amazing prizes.\n5. Educational resources such as dictionary and literature books. \n6. And much more...\n\nTighten your seat-belt, put on your thinking cap and together we will smash JAMB [ProductVersion]." :
                AppConfig.isSsce() ? "On this platform you will be sharpened until the genius in you is born. Here are what you stand to benefit from [ProductName] [ProductVersion]:\n1. Rigorous practice of authentic WAEC questions.\n2. Weekly high-quality educational videos\n3. Interesting educational games that will blow your mind.\n4. Weekly competition with amazing prizes.\n5. Educational resources such as dictionary and literature books.\n6. WAEC chief examiners reports.\n7. And much more...\n\nTighten your seat-belt, put on your thinking cap and together we will smash SSCE [ProductVersion]." :
                        "On this platform you will be sharpened until the genius in you is born. Here are what you stand to benefit from [ProductName] [ProductVersion]:\n1. Rigorous practice of authentic [ExamName] questions.\n2. Interesting educational games that will blow your mind.\n3. Weekly competition with amazing prizes.\n4. Educational resources such as dictionary.\n5. And much more...\n\nTighten your seat-belt, put on your thinking cap and together we will smash  [ExamName] [ProductVersion].";
        // Substitution has to run after the template is chosen, because all three templates carry
        // placeholders such as [ProductName] and [ProductVersion] that would otherwise appear
        // literally.
        message = AppConfig.replaceTokens(message);
        String title = "Welcome Onboard! \ud83d\udc4b";
        // The welcome notification carries an empty params map, unlike the challenge one, which
        // carries the ChallengeActivity entry.
        NotificationEntry.createAndSend(title, message, NotificationCategory.OTHER.toString(), new HashMap<>(), true);
    }
}
