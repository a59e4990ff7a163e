/*
 * Holds one fixed JSON document as a Java string: a user profile under the key "data" plus a tree
 * of navigation modules, menus and sub-menus. Code that needs this document reads the static field
 * and parses it itself, since no parsing, lookup or validation happens here. The tree has three
 * levels: each module has a "menus" array, and each menu has a "sub_menus" array of the same
 * shape. A sub-menu points back to its parent through "parent_id", while top-level menus carry
 * "0".
 */
package com.data.model;

/**
 * The class has no constructor, methods or instance fields, so its only use is reaching the static
 * field through the class name. An instance can be created through the default constructor but
 * carries nothing of its own.
 */
public class DummyData {

    /**
     * Public, static and not final, so any code can replace the reference and every later reader
     * sees the new value; the string's own content cannot change. Number-like values mix types:
     * module ids and "module_sequence" are JSON strings, menu ids are JSON numbers, and "balance"
     * and "branch_id" are numbers. Sort modules by parsing "module_sequence" to an integer,
     * because as strings "10" sorts before "2". Module sequences run 0, 2, 4, 5, 6, 7, 8, 9, 10 in
     * array order. Menu "sequence" values repeat, such as two menus at 5 under services, so array
     * order breaks ties. Menus that own sub-menus have an empty "php_path", and some entries hold
     * "NA" there instead. Some "module_icon" values are null. Each empty "sub_menus" array has
     * only whitespace between its brackets, which JSON parses as an empty array.
     */
    public static String data = "{\n" +
            "  \"data\": {\n" +
            "    \"id\": 16,\n" +
            "    \"user_id\": \"53\",\n" +
            "    \"misavia_party_code\": \"57031457\",\n" +
            "    \"misavia_login_name\": \"retailer0001\",\n" +
            "    \"misavia_pw_uid\": \"57031457\",\n" +
            "    \"code\": \"RET_53\",\n" +
            "    \"name\": \"Test Retailer\",\n" +
            "    \"username\": \"retailer0001\",\n" +
            "    \"email\": \"retailer@mail.example\",\n" +
            "    \"agent_id\": \"1\",\n" +
            "    \"agent_code\": \"5AGNT\",\n" +
            "    \"adddress_1\": \"Heaven\",\n" +
            "    \"adddress_2\": \"Sky road\",\n" +
            "    \"area\": \"Barabanki H.O\",\n" +
            "    \"city\": \"Jaipur\",\n" +
            "    \"district\": \"Central Delhi\",\n" +
            "    \"state_id\": \"IN-DL\",\n" +
            "    \"state_code\": \"IN-DL\",\n" +
            "    \"state\": \"DELHI\",\n" +
            "    \"branch\": \"Delhi/NCR\",\n" +
            "    \"branch_code\": \"B001\",\n" +
            "    \"branch_id\": 1,\n" +
            "    \"country\": \"IN\",\n" +
            "    \"contact_no\": \"9000000000\",\n" +
            "    \"pincode\": \"110001\",\n" +
            "    \"status\": \"INACTIVE\",\n" +
            "    \"is_onboarding_completed\": 0,\n" +
            "    \"pan_number\": \"\",\n" +
            "    \"created_at\": \"2017-09-21 11:37:13\",\n" +
            "    \"updated_at\": \"2017-09-27 10:03:15\",\n" +
            "    \"RetailerDbSerno\": \"5\",\n" +
            "    \"AgentName\": \"Sample Agency\",\n" +
            "    \"balance\": 11562,\n" +
            "    \"ClientIp\": \"127.0.0.1\",\n" +
            "    \"LastTransNo\": \"0\",\n" +
            "    \"modules\": [\n" +
            "      {\n" +
            "        \"id\": \"8\",\n" +
            "        \"name\": \"dashboard\",\n" +
            "        \"display_name\": \"Dashboard\",\n" +
            "        \"module_sequence\": \"0\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 77,\n" +
            "            \"module_id\": \"8\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"My Dashboard\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/Mydashboard\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"56\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"dashboard1\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"1\",\n" +
            "        \"name\": \"services\",\n" +
            "        \"display_name\": \"Services\",\n" +
            "        \"module_sequence\": \"2\",\n" +
            "        \"module_icon\": \"icon-settings\",\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 12,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Mobile/DTH Recharge\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_epos.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"1\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"erecharge\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 17,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Reservation\",\n" +
            "            \"php_path\": \"\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"2\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 56,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Rail E-Ticket\",\n" +
            "                \"php_path\": \"/pwrpos/PwRpos/trainBooking\",\n" +
            "                \"parent_id\": \"17\",\n" +
            "                \"sequence\": \"1\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"trainbooking1\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 53,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Travel Bindaaz Air\",\n" +
            "                \"php_path\": \"/mainprepaidpos/PwWallet/login\",\n" +
            "                \"parent_id\": \"17\",\n" +
            "                \"sequence\": \"2\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"airline\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 59,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Acme Air\",\n" +
            "                \"php_path\": \"/pwrpos/PwWallet/login\",\n" +
            "                \"parent_id\": \"17\",\n" +
            "                \"sequence\": \"2\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"TICKETENGINE\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 52,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Acme Bus\",\n" +
            "                \"php_path\": \"/pwrpos/PwWallet/login\",\n" +
            "                \"parent_id\": \"17\",\n" +
            "                \"sequence\": \"4\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"TICKETENGINE-BUS\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 55,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Acme Rail\",\n" +
            "                \"php_path\": \"/pwrpos/PwWallet/login\",\n" +
            "                \"parent_id\": \"17\",\n" +
            "                \"sequence\": \"5\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"IRCTC\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 50,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Acme Hotel\",\n" +
            "                \"php_path\": \"/pwrpos/PwWallet/login\",\n" +
            "                \"parent_id\": \"17\",\n" +
            "                \"sequence\": \"6\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"HOTEL\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              }\n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 18,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Money Remittance\",\n" +
            "            \"php_path\": \"\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"3\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 46,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Yes Bank MR\",\n" +
            "                \"php_path\": \"/mainprepaidpos/pw_yesbank_initiate.php3\",\n" +
            "                \"parent_id\": \"18\",\n" +
            "                \"sequence\": \"1\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"yes-bank\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 48,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Quick MR\",\n" +
            "                \"php_path\": \"/mainqmrpos/PwSmartPaisaQMRV1/index\",\n" +
            "                \"parent_id\": \"18\",\n" +
            "                \"sequence\": \"2\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"quickmr\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              }\n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 6,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Recharges\",\n" +
            "            \"php_path\": \"/pwrpos/PwWalletAdvance/login\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"4\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"RECHARGE\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 5,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Loan Request\",\n" +
            "            \"php_path\": \"/PwWalletApi/PwWallet/login\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"5\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"LOAN\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 16,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Bill Collection\",\n" +
            "            \"php_path\": \"\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"5\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 61,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Bill Collection\",\n" +
            "                \"php_path\": \"/pwrpos/PwRpos/billCollectionBiller\",\n" +
            "                \"parent_id\": \"16\",\n" +
            "                \"sequence\": \"1\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"paybillcollection\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 60,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Bill Collection - Additional\",\n" +
            "                \"php_path\": \"/mainprepaidpos/PwTpsl.php3\",\n" +
            "                \"parent_id\": \"16\",\n" +
            "                \"sequence\": \"2\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"paybill\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              }\n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 11,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Cash Management Service\",\n" +
            "            \"php_path\": \"/PwCashCollection\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"6\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"test-cms.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"3-43\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 3,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Acme Bazaar\",\n" +
            "            \"php_path\": \"/pwrpos/PwWallet/login\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"7\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"PwEShopping\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 7,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Insurance\",\n" +
            "            \"php_path\": \"\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"10\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"test-insurance.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 65,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Insurance Point\",\n" +
            "                \"php_path\": \"/PwWalletApi/PwWallet/login\",\n" +
            "                \"parent_id\": \"7\",\n" +
            "                \"sequence\": \"1\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"insurance\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 64,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Insurance\",\n" +
            "                \"php_path\": \"/pwinsurancepos/pw_insurance_homepage.php3\",\n" +
            "                \"parent_id\": \"7\",\n" +
            "                \"sequence\": \"2\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"insurance\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              }\n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 9,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Cash Point\",\n" +
            "            \"php_path\": \"/pwrpos/PwEzeTap\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"12\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"CashPoint\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 4,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Acme Loan\",\n" +
            "            \"php_path\": \"\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"13\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 75,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Acme Loan Application\",\n" +
            "                \"php_path\": \"/loan-request\",\n" +
            "                \"parent_id\": \"4\",\n" +
            "                \"sequence\": \"8\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"test-loans.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"capitalfloat\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"services\",\n" +
            "                \"module_display_name\": \"Services\",\n" +
            "                \"module_icon\": \"icon-settings\",\n" +
            "                \"module_sequence\": \"2\",\n" +
            "                \"id\": 74,\n" +
            "                \"module_id\": \"1\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Acme Loan Report\",\n" +
            "                \"php_path\": \"/pwrpos/PwRpos/CapitalFloatReport\",\n" +
            "                \"parent_id\": \"4\",\n" +
            "                \"sequence\": \"10\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"pos.example\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"capitalfloatreport\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              }\n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 2,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Digital Wallet\",\n" +
            "            \"php_path\": \"/mainprepaidpos/WalletErecharge\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"13\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"wallettopup\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": \"icon-settings\",\n" +
            "            \"id\": 8,\n" +
            "            \"module_id\": \"1\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Refill Point\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/RefillPoint\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"14\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"RefillPoint\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"9\",\n" +
            "        \"name\": \"payment\",\n" +
            "        \"display_name\": \"Payment\",\n" +
            "        \"module_sequence\": \"4\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 19,\n" +
            "            \"module_id\": \"9\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Online Payment\",\n" +
            "            \"php_path\": \"/PwPaymentApi/OnlinePayment/OnlinePayment\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"1\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"olp\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 20,\n" +
            "            \"module_id\": \"9\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Payment Request\",\n" +
            "            \"php_path\": \"NA\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"2\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"payment-request\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"10\",\n" +
            "        \"name\": \"reports\",\n" +
            "        \"display_name\": \"Reports\",\n" +
            "        \"module_sequence\": \"5\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 24,\n" +
            "            \"module_id\": \"10\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Sales Report\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/reportApiEngine/salesReport\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"1\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"salesReport\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 25,\n" +
            "            \"module_id\": \"10\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Party Ledger\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_inputpartyledger.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"2\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"partyledger\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 28,\n" +
            "            \"module_id\": \"10\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Summarized Ledger\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_summledger.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"3\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"summarizedledger\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 23,\n" +
            "            \"module_id\": \"10\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Cash Summary\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_inputcountersalesumm.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"4\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"cashsummary\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 27,\n" +
            "            \"module_id\": \"10\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Other Reports\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_otherreports.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"5\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"otherreports\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 26,\n" +
            "            \"module_id\": \"10\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Sales Report Old\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_countersale.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"6\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"salesreport\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 30,\n" +
            "            \"module_id\": \"10\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Transactions Report\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/reportApiEngine/trSalesReport\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"7\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"TrReport\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"11\",\n" +
            "        \"name\": \"control_panel\",\n" +
            "        \"display_name\": \"Control Panel\",\n" +
            "        \"module_sequence\": \"6\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 43,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Reprint\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_reprint.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"1\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"reprint\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 40,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Change Password\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/controlPanel\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"2\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"changepassword\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 36,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Reset Transaction Password\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/controlPanel\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"3\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"resettxnpswd\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 38,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Acmelite Registration\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/controlPanel\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"5\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"payworldlitereg\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 39,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Complaint\",\n" +
            "            \"php_path\": \"\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"6\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"complain-root\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              {\n" +
            "                \"module_name\": \"control_panel\",\n" +
            "                \"module_display_name\": \"Control Panel\",\n" +
            "                \"module_icon\": null,\n" +
            "                \"module_sequence\": \"6\",\n" +
            "                \"id\": 79,\n" +
            "                \"module_id\": \"11\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"Log Complaint\",\n" +
            "                \"php_path\": \"NA\",\n" +
            "                \"parent_id\": \"39\",\n" +
            "                \"sequence\": \"1\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"complain-log\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              },\n" +
            "              {\n" +
            "                \"module_name\": \"control_panel\",\n" +
            "                \"module_display_name\": \"Control Panel\",\n" +
            "                \"module_icon\": null,\n" +
            "                \"module_sequence\": \"6\",\n" +
            "                \"id\": 78,\n" +
            "                \"module_id\": \"11\",\n" +
            "                \"user_type\": \"2\",\n" +
            "                \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "                \"app_version\": \"1\",\n" +
            "                \"caption\": \"View Complaint\",\n" +
            "                \"php_path\": \"NA\",\n" +
            "                \"parent_id\": \"39\",\n" +
            "                \"sequence\": \"2\",\n" +
            "                \"type\": \"IFRAME\",\n" +
            "                \"active_url\": \"\",\n" +
            "                \"service_id\": \"0\",\n" +
            "                \"status\": \"1\",\n" +
            "                \"check_for_permissions\": \"0\",\n" +
            "                \"legacy_ref_code\": \"complain-view\",\n" +
            "                \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "                \"sub_menus\": [\n" +
            "                  \n" +
            "                ]\n" +
            "              }\n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 42,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Renew IRCTC Dongle\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/controlPanel\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"7\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"RENEWDONGLE\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 41,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Renew Irctc Account\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/controlPanel\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"8\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"RENEWIRCTCACC\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 33,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"MR Certificate\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/controlPanel\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"9\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"YBLMRCERTIFICATE\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 34,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Cashpoint Activation\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/CashPointActivation\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"10\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"CashPointActivation\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 35,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Aadhaar Authentication\",\n" +
            "            \"php_path\": \"/mainqmrpos/AuthKycs/index\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"11\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"AADHAAR-AUTH\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 32,\n" +
            "            \"module_id\": \"11\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Aadhaar BFD\",\n" +
            "            \"php_path\": \"/mainprepaidpos/pw_insurance_homepage.php3\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"12\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"insurance\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"12\",\n" +
            "        \"name\": \"promotions\",\n" +
            "        \"display_name\": \"Promotions\",\n" +
            "        \"module_sequence\": \"7\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 45,\n" +
            "            \"module_id\": \"12\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Promotions & Schemes\",\n" +
            "            \"php_path\": \"NA\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"1\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"gallery\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 44,\n" +
            "            \"module_id\": \"12\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Videos\",\n" +
            "            \"php_path\": \"NA\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"5\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"videos\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"3\",\n" +
            "        \"name\": \"survey\",\n" +
            "        \"display_name\": \"Survey\",\n" +
            "        \"module_sequence\": \"8\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 73,\n" +
            "            \"module_id\": \"3\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Insurance\",\n" +
            "            \"php_path\": \"/pwrpos/Promotion/insurancesurvey\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"1\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"insurancesurvey\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 72,\n" +
            "            \"module_id\": \"3\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Acme Bazaar\",\n" +
            "            \"php_path\": \"/pwrpos/Promotion/pwbsurvey\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"2\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"pwbsurvey\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"4\",\n" +
            "        \"name\": \"icici_paysure\",\n" +
            "        \"display_name\": \"ICICI Paysure\",\n" +
            "        \"module_sequence\": \"9\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 70,\n" +
            "            \"module_id\": \"4\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Details\",\n" +
            "            \"php_path\": \"/pwrpos/Promotion/icicipaysure\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"1\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"icicipaysure\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          },\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 71,\n" +
            "            \"module_id\": \"4\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"Pay Slip\",\n" +
            "            \"php_path\": \"/pwrpos/Promotion/icicipayslip\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"2\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"icicipaysure\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      },\n" +
            "      {\n" +
            "        \"id\": \"7\",\n" +
            "        \"name\": \"ppl_2017\",\n" +
            "        \"display_name\": \"PPL 2017\",\n" +
            "        \"module_sequence\": \"10\",\n" +
            "        \"module_icon\": null,\n" +
            "        \"menus\": [\n" +
            "          {\n" +
            "            \"module_icon\": null,\n" +
            "            \"id\": 66,\n" +
            "            \"module_id\": \"7\",\n" +
            "            \"user_type\": \"2\",\n" +
            "            \"app_type\": \"RETAILER_WEBPOS\",\n" +
            "            \"app_version\": \"1\",\n" +
            "            \"caption\": \"PPL Redemption\",\n" +
            "            \"php_path\": \"/pwrpos/PwRpos/PplRedemption\",\n" +
            "            \"parent_id\": \"0\",\n" +
            "            \"sequence\": \"15\",\n" +
            "            \"type\": \"IFRAME\",\n" +
            "            \"active_url\": \"pos.example\",\n" +
            "            \"service_id\": \"0\",\n" +
            "            \"status\": \"1\",\n" +
            "            \"check_for_permissions\": \"0\",\n" +
            "            \"legacy_ref_code\": \"PplRedemption\",\n" +
            "            \"created_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"updated_at\": \"2017-09-21 11:25:46\",\n" +
            "            \"sub_menus\": [\n" +
            "              \n" +
            "            ]\n" +
            "          }\n" +
            "        ]\n" +
            "      }\n" +
            "    ]\n" +
            "  }\n" +
            "}";
}
