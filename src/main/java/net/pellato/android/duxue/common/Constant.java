/*
 * Collects the app's shared string and int constants, grouped into nested classes by where each
 * value is used: intent actions and broadcast names, screen argument keys, preference and cache
 * keys, request parameter names and values, response codes and server endpoint paths. Nothing here
 * holds state or runs logic beyond building the colors array. Every field is static final, and
 * every field except colors is a compile-time constant that the compiler copies into each class
 * that reads it, so a changed value reaches those readers only after they are recompiled. Many
 * groups give one value several names; such names compare equal and can be swapped wherever the
 * value, not the name, is compared.
 */
package net.pellato.android.duxue.common;

/**
 * 包含常量、参数、动作、请求、响应等KEY/VALUE
 */
public class Constant {

	/**
	 * Ends with a dot, so each ACTION constant appends its own suffix right after it with a single
	 * separator. Because this is a compile-time constant, the ACTION strings built from it are
	 * constants too, and their text is fixed in each reader when that reader is compiled.
	 */
	public static final String packagePrefix = "com.duxue123.android.primary.";

	/**
	 * 颜色列表
	 */
	public static final String[] colors = new String[] { "#4BAFF8", "#FACB38", "#F99538", "#3679D2", "#74BB42" };

	/**
	 * 聊天连接状态
	 */
	public class CHAT_CONNECTION_STATE {
		/**
		 * Six states numbered 0 through 5 with no gaps and no repeats. An int outside that range
		 * equals none of them, so equality checks against these constants fall through for it.
		 */
		public static final int state0 = 0;
		public static final int state1 = 1;
		public static final int state2 = 2;
		public static final int state3 = 3;
		public static final int state4 = 4;
		public static final int state5 = 5;
	}

	/**
	 * 二维码类型
	 */
	public class QR_CODE {
		/**
		 * Three QR code types, 0 to 2, all distinct, so each can stand as its own case label in a
		 * switch.
		 */
		public static final int type0 = 0;
		public static final int type1 = 1;
		public static final int type2 = 2;
	}

	/**
	 * 请假类型ID
	 */
	public class LEAVE_TYPE_ID {
		/**
		 * Leave type ids are not consecutive and not sorted: 126, 8, 2, 4 and 6 in that order.
		 * Each field name only repeats its number, so a new id needs a new field rather than a
		 * renumbering, and any other id matches none of these.
		 */
		public static final int leaveType126 = 126;
		public static final int leaveType8 = 8;
		public static final int leaveType2 = 2;
		public static final int leaveType4 = 4;
		public static final int leaveType6 = 6;
	}

	/**
	 * 消息通知Intent Action
	 */
	public class ACTION {
		/**
		 * Evaluates to packagePrefix followed by action.CHECK_CHAT_CONNECTION. Android matches
		 * intent actions by exact string, so the sender and the receiver must both use this
		 * constant, or the identical full string, for a filter on the action to fire.
		 */
		public static final String checkChatConnectionAction = packagePrefix + "action.CHECK_CHAT_CONNECTION";
		/**
		 * Built the same way as the action above, so the two differ only in their last segment,
		 * and changing packagePrefix moves both at once for every reader compiled afterwards.
		 */
		public static final String disconnectChatAction = packagePrefix + "action.DISCONNECT_CHAT";
	}

	/**
	 * 广播数据
	 */
	public class BROADCAST {
		/**
		 * Unlike ACTION, these names carry no package prefix; they are bare lowercase words joined
		 * by underscores.
		 */
		public static final String newMessageReceived = "new_message_received";

		public static final String contactsUpdated = "contacts_updated";

		/**
		 * newChatMessageReceived and newGroupChatMessageReceived differ only by the word group,
		 * and neither equals newMessageReceived, so string comparison keeps all three broadcasts
		 * apart.
		 */
		public static final String newChatMessageReceived = "new_chat_message_received";

		public static final String newGroupChatMessageReceived = "new_group_chat_message_received";

		/**
		 * The manifest's signature permission: chat messages are broadcast to, and taken from, this app alone.
		 */
		public static final String chatMessagePermission = "com.renvenia.russula.permission.CHAT_MESSAGE";
	}

	/**
	 * Holds a single category value, 16; CATEGORY_TYPE declares nothing else.
	 */
	public class CATEGORY_TYPE {
		public static final int category16 = 16;
	}

	/**
	 * levelAlias2 holds the same 2 as level2, so the two compare equal, and a switch may use only
	 * one of them as a case label because the compiler rejects duplicate case constants.
	 */
	public class SCHOOL_LEVEL {
		public static final int level1 = 1;
		public static final int level2 = 2;
		public static final int level3 = 3;
		public static final int level4 = 4;
		public static final int levelAlias2 = 2;
	}

	/**
	 * All three keys begin with cache_, so none can equal a PREF_KEY name such as current_user or
	 * current_user_classes even if both sets of keys ended up in one store.
	 */
	public class CACHE_KEY {
		public static final String currentUserIdKey = "cache_key_current_user_id";

		public static final String currentClientIdKey = "cache_key_current_client_id";

		/**
		 * Unlike the two keys above, this one has no _key ending; a lookup must use the exact text
		 * cache_user_classes.
		 */
		public static final String userClassesKey = "cache_user_classes";
	}

	/**
	 * 请求码
	 */
	public class REQUEST_CODE {

		/**
		 * Twenty-three request codes, 22222 through 22244, with no gaps and no repeats, so a
		 * result handler can tell each launch apart by its code. Every value fits in 16 bits
		 * (below 65536), and a new code continuing the run would be 22245.
		 */
		public static final int requestCode22222 = 22222;

		public static final int requestCode22223 = 22223;

		public static final int requestCode22224 = 22224;

		public static final int requestCode22225 = 22225;

		public static final int requestCode22226 = 22226;

		public static final int requestCode22227 = 22227;

		public static final int requestCode22228 = 22228;

		public static final int requestCode22229 = 22229;

		public static final int requestCode22230 = 22230;

		public static final int requestCode22231 = 22231;

		public static final int requestCode22232 = 22232;

		public static final int requestCode22233 = 22233;

		public static final int requestCode22234 = 22234;

		public static final int requestCode22235 = 22235;

		public static final int requestCode22236 = 22236;

		public static final int requestCode22237 = 22237;

		public static final int requestCode22238 = 22238;

		public static final int requestCode22239 = 22239;

		public static final int requestCode22240 = 22240;

		public static final int requestCode22241 = 22241;

		public static final int requestCode22242 = 22242;

		public static final int requestCode22243 = 22243;

		public static final int requestCode22244 = 22244;
	}

	/**
	 * 页面间传递参数
	 */
	public class ARG {
		/**
		 * Keys for values handed from one screen to another. Such keys are compared as exact,
		 * case-sensitive strings, so the code that puts a value and the code that reads it must
		 * use the same constant or the identical text.
		 */
		public class KEY {
			public static final String cityList = "city_list";

			public static final String currentCity = "current_city";

			public static final String chosenCity = "chosen_city";

			/**
			 * areaNumber is area_number while areaNum further down is area_num; the two are
			 * different keys, so a value put under one is not found under the other.
			 */
			public static final String areaNumber = "area_number";

			public static final String chosenSchool = "chosen_school";

			public static final String userId = "user_id";

			/**
			 * userIdAlias is the same user_id text as userId, so a value put under either name is
			 * read back under the other, and putting both in one bundle keeps only the value
			 * written last.
			 */
			public static final String userIdAlias = "user_id";

			public static final String studentId = "student_id";

			public static final String footprint = "footprint";

			public static final String healthCard = "health_card";

			public static final String growthFile = "growth_file";

			public static final String attachments = "attachments";

			/**
			 * currentIndex is distinct from position and positionAlias, so an index and a position
			 * can travel together without one replacing the other.
			 */
			public static final String currentIndex = "current_index";

			public static final String healthLog = "health_log";

			public static final String mode = "mode";

			public static final String mobile = "mobile";

			public static final String verifyCode = "verify_code";

			public static final String groupName = "group_name";

			public static final String curriculumId = "curriculum_id";

			public static final String curriculum = "curriculum";

			public static final String classes = "classes";

			public static final String grades = "grades";

			public static final String homework = "homework";

			public static final String message = "message";

			public static final String homeworkId = "homework_id";

			public static final String imagePath = "image_path";

			public static final String videoPath = "video_path";

			public static final String videoTime = "video_time";

			public static final String classFlipsId = "class_flips_id";

			public static final String videoDraft = "video_draft";

			public static final String position = "position";

			public static final String contact = "contact";

			public static final String chatMessage = "chat_message";

			public static final String count = "count";

			public static final String content = "content";

			public static final String favorateChange = "favorate_change";

			public static final String clearChatLog = "clear_chat_log";

			public static final String classId = "class_id";

			public static final String className = "class_name";

			public static final String password = "password";

			public static final String notification = "notification";

			public static final String contacts = "contacts";

			public static final String uris = "uris";

			public static final String posted = "posted";

			public static final String title = "title";

			public static final String groupIntro = "group_intro";

			public static final String notificationFrom = "notification_from";

			public static final String notificationType = "notification_type";

			/**
			 * Uppercase, unlike every other key in this group; since keys are case-sensitive,
			 * is_update would not find a value stored under this one.
			 */
			public static final String isUpdate = "IS_UPDATE";

			public static final String isSingleChoice = "is_single_choice";

			public static final String schoolId = "school_id";

			public static final String schoolName = "school_name";

			public static final String changeClass = "change_class";

			public static final String auditId = "audit_id";

			public static final String deleteAble = "delete_able";

			public static final String verifyStatus = "verify_status";

			public static final String showFromUser = "show_from_user";

			public static final String historyScores = "history_scores";

			public static final String exam = "exam";

			public static final String type = "type";

			public static final String status = "status";

			public static final String relateId = "relate_id";

			public static final String leaveTypes = "leave_types";

			public static final String leaveType = "leave_type";

			public static final String isConfirm = "is_confirm";

			/**
			 * Shares no text with areaNumber (area_number); see the note there before using either
			 * for the same value.
			 */
			public static final String areaNum = "area_num";

			public static final String studentName = "student_name";

			public static final String isCheckSchool = "is_check_school";

			public static final String cookBook = "cook_book";

			public static final String idList = "id_list";

			public static final String messageId = "message_id";

			public static final String mailId = "mail_id";

			public static final String url = "url";

			public static final String info = "info";

			public static final String userName = "user_name";

			/**
			 * Same text as position above; the two names address one entry, so writing both into
			 * the same bundle leaves only the value written last.
			 */
			public static final String positionAlias = "position";

			public static final String appId = "app_id";

			/**
			 * Same text as PREF_KEY.guidePref; the two only clash if a screen argument and a
			 * preference entry are ever kept in one map.
			 */
			public static final String guide = "guide";

			public static final String typeList = "type_list";

			public static final String isActivity = "is_activity";

			public static final String doNotChange = "do_not_change";

			public static final String canNotCancel = "can_not_cancel";

			public static final String schoolTransfers = "school_transfers";

			public static final String hint = "hint";

			public static final String user = "user";

			public static final String timestamp = "timestamp";

			public static final String studentYunduoLocuses = "student_yunduo_locuses";

			public static final String result = "result";

			public static final String coor = "coor";

			public static final String itemNewFriends = "item_new_friends";

			public static final String itemGroups = "item_groups";

			public static final String itemChatroom = "item_chatroom";

			public static final String isVoiceCall = "is_voice_call";

			public static final String isVideoCall = "is_video_call";

			public static final String accountRemoved = "account_removed";

			public static final String itemRobots = "item_robots";

			/**
			 * Written msgtype with no underscore, unlike REQUEST.KEY.messageType (message_type);
			 * the two strings differ and are not interchangeable.
			 */
			public static final String msgType = "msgtype";

			public static final String conflict = "conflict";

			public static final String isDeleted = "is_deleted";

			public static final String isPraised = "is_praised";

			/**
			 * Last argument key; like the others it is a plain lowercase string, so adding a key
			 * means checking the list for equal text first, since equal text means a shared entry.
			 */
			public static final String isAddToken = "is_add_token";
		}
	}

	/**
	 * SHARED_PREFERENCES KEY
	 */
	public class PREF_KEY {
		/**
		 * guidePref and positionPref hold the same text as ARG.KEY.guide and ARG.KEY.position; the
		 * classes share the strings but name keys in different stores.
		 */
		public static final String guidePref = "guide";

		public static final String positionPref = "position";

		/**
		 * accessTokenPref, clientIdPref and clientSecretPref have the same text as
		 * REQUEST.KEY.accessToken, clientIdA and clientSecret, so a value read under one of these
		 * names matches the request parameter of equal text.
		 */
		public static final String accessTokenPref = "access_token";

		public static final String clientIdPref = "client_id";

		public static final String clientSecretPref = "client_secret";

		public static final String currentUser = "current_user";

		public static final String currentUserClasses = "current_user_classes";

		public static final String currentClass = "current_class";

		/**
		 * Prefix keys end in an underscore, and an identifier appended to one completes the key:
		 * uploadConfigPrefix + 42 gives upload_config_42, so each identifier gets its own
		 * preference entry.
		 */
		public static final String uploadConfigPrefix = "upload_config_";

		public static final String appShowHomePrefix = "app_show_home_";

		/**
		 * app_show_app_home_ does not start with app_show_home_, and the two differ by their tenth
		 * character, so keys built from this prefix and appShowHomePrefix never coincide and a
		 * startsWith check for one never matches the other.
		 */
		public static final String appShowAppHomePrefix = "app_show_app_home_";

		public static final String classKnowledgeSearchHistoryPrefix = "class_knowledge_search_history_";

		/**
		 * Follows the same pattern, video_draft_ plus an identifier; ARG.KEY.videoDraft is
		 * video_draft with no trailing underscore, a separate key.
		 */
		public static final String videoDraftPrefix = "video_draft_";

		public static final String data = "data";

		public static final String name = "name";

		public static final String link = "link";

		public static final String category = "category";

		public static final String companyArea = "companyarea";

		public static final String fromCollection = "from_collection";

		public static final String accessConfigPrefix = "access_config_";

		/**
		 * access_config_ is itself a prefix of access_config_new_, so accessConfigPrefix + "new_"
		 * + id equals accessConfigNewPrefix + id, and a startsWith(accessConfigPrefix) check also
		 * matches every key built from this prefix; the suffixes appended to the old prefix must
		 * never begin with new_.
		 */
		public static final String accessConfigNewPrefix = "access_config_new_";

		public static final String isLookAround = "is_look_around";
		
		/**
		 * 网络类型
		 */
		public static final String netType = "nettype";
		/**
		 * 自动播放
		 */
		public static final String autoplay = "autoplay";
	}

	/**
	 * 响应
	 */
	public class RESPONSE {
		/**
		 * 公共KEY
		 */
		public class KEY {
			/**
			 * Response field names; updateTimeKey and isSyncKey have the same text as
			 * REQUEST.KEY.updateTime and isSync, so one field name serves both the request and the
			 * response side.
			 */
			public static final String configKey = "config";

			public static final String updateTimeKey = "update_time";

			public static final String isSyncKey = "is_sync";
		}

		/**
		 * 公共VALUE
		 */
		public class VALUE {
			/**
			 * Several names share one value: code1, codeAlias1, codeA1 and codeB1 are all 1;
			 * code2, codeA2 and codeB2 are all 2; codeB3 and codeAlias3 are both 3. Names in one
			 * group compare equal, and a switch can hold only one name from each group because
			 * duplicate case constants do not compile.
			 */
			public static final int code1 = 1;
			public static final int codeAlias1 = 1;
			public static final int code2 = 2;
			/**
			 * Equal to the default value of an int field, so an int that was never assigned
			 * compares equal to this constant.
			 */
			public static final int code0 = 0;
			/**
			 * The five-digit codes here and in the next block are not sorted, for example 10092
			 * precedes 10000 and 10035 comes after 30001, so check the whole class for a value
			 * before adding a new one.
			 */
			public static final int code10092 = 10092;
			public static final int code10000 = 10000;
			public static final int code10032 = 10032;
			public static final int code10051 = 10051;
			

			/**
			 * The second block holds 20000, 20003, 21301, 21314, 21316, 30001, 21315 and 10035;
			 * 21314, 21315 and 21316 are all taken, with 21315 listed after 30001.
			 */
			public static final int code20000 = 20000;
			public static final int code20003 = 20003;
			public static final int code21301 = 21301;
			public static final int code21314 = 21314;
			public static final int code21316 = 21316;
			public static final int code30001 = 30001;
			public static final int code21315 = 21315;
			public static final int code10035 = 10035;
			
			/**
			 * 31001, 31003, 31006 and 31007; the values between them, 31002, 31004 and 31005, have
			 * no name here.
			 */
			public static final int code31001 = 31001;
			public static final int code31003 = 31003;
			public static final int code31006 = 31006;
			public static final int code31007 = 31007;
			
			public static final int codeA1 = 1;
			public static final int codeA2 = 2;
			
			/**
			 * codeB1 to codeB4 count 1 to 4 and overlap the earlier names in value, so a received
			 * 1 matches codeA1, codeB1, code1 and codeAlias1 at the same time, and which name a
			 * check uses does not change the outcome.
			 */
			public static final int codeB1 = 1;
			public static final int codeB2 = 2;
			public static final int codeB3 = 3;
			public static final int codeB4 = 4;
			public static final int codeAlias3 = 3;
			/**
			 * code11 to code25 run without gaps, fifteen values from 11 to 25, and none of them
			 * equals any other name in this class.
			 */
			public static final int code11 = 11;
			public static final int code12 = 12;
			public static final int code13 = 13;
			public static final int code14 = 14;
			public static final int code15 = 15;
			public static final int code16 = 16;
			public static final int code17 = 17;
			public static final int code18 = 18;
			public static final int code19 = 19;
			public static final int code20 = 20;
			public static final int code21 = 21;
			public static final int code22 = 22;
			public static final int code23 = 23;
			public static final int code24 = 24;
			public static final int code25 = 25;
		}
	}

	/**
	 * 请求提交参数
	 */
	public class REQUEST {
		/**
		 * Request parameter names. Much of the text appears under several names: classIdA,
		 * classIdB and classIdC are all class_id, statusA, statusB and statusC are all status, and
		 * count, page, size, savepath, mark and order_num each have more than one name. In a
		 * key-value map a later put under equal text replaces the earlier one, so two such names
		 * can't carry different values in one request.
		 */
		public class KEY {
			public static final String drugCondition = "drug_condition";
			
			public static final String classIdA = "class_id";
			
			public static final String reason = "reason";
			
			public static final String endTime = "end_time";
			
			public static final String startTime = "start_time";
			
			public static final String statusA = "status";
			
			public static final String leaveId = "leave_id";
			
			public static final String classIdB = "class_id";
			
			public static final String statusB = "status";
			
			public static final String page = "page";
			
			public static final String countA = "count";
			
			public static final String classIdC = "class_id";
			
			public static final String startTimeA = "start_time";
			
			public static final String endTimeA = "end_time";
			
			/**
			 * newPasswordA and verifyNewPasswordA below repeat the text of newPassword and
			 * verifyNewPassword, so either pair can be used for the same two fields.
			 */
			public static final String oldPassword = "old_password";

			public static final String newPassword = "new_password";
			
			public static final String verifyNewPassword = "verify_new_password";
			
			public static final String mobile = "mobile";
			
			public static final String schoolId = "school_id";

			public static final String appId = "app_id";
			
			public static final String verifyCode = "verify_code";
			
			/**
			 * deviceToken, deviceTokenA and deviceTokenB all hold device_token.
			 */
			public static final String deviceToken = "device_token";
			
			public static final String newPasswordA = "new_password";
			
			public static final String verifyNewPasswordA = "verify_new_password";
			
			public static final String curriculumId = "curriculum_id";
			
			/**
			 * classids has no underscore, unlike class_id; classIds, classIdsA and classIdsB all
			 * share it, and the two spellings name different parameters.
			 */
			public static final String classIds = "classids";
			
			public static final String clientId = "client_id";
			
			public static final String categoryId = "category_id";

			public static final String roomId = "room_id";
			
			public static final String userId = "user_id";
			
			/**
			 * uids is a different parameter from uid (listed further down) and from userId
			 * (user_id).
			 */
			public static final String uids = "uids";
			
			public static final String roomName = "room_name";

			public static final String roomIntro = "room_intro";
			
			public static final String roomUuid = "room_uuid";
			
			public static final String typeId = "type_id";
			
			public static final String publicTime = "public_time";
			
            public static final String footprintId = "footprint_id";
			
			public static final String width = "width";
			
			public static final String height = "height";
			
			public static final String attachSize = "attach_size";
			
			public static final String replyId = "reply_id";
			
			public static final String commentId = "comment_id";
			
			public static final String favoriteSid = "favorite_sid";
			
			public static final String flipIds = "flip_ids";
			
			public static final String messageIds = "message_ids";
			
			public static final String homeworkIds = "homework_ids";
			
			public static final String phrase = "phrase";
			
			public static final String phraseId = "phrase_id";
			
			public static final String platformUid = "platform_uid";
			
			public static final String footprintIdA = "footprint_id";
			
			public static final String pic = "pic";
			
			public static final String mark = "mark";
			
			public static final String orderNum = "order_num";
			
			public static final String homeworkId = "homework_id";
			
			public static final String finishTime = "finish_time";
			
			public static final String markA = "mark";
			
			public static final String orderNumA = "order_num";
			
			public static final String size = "size";
			
			/**
			 * messageIdA and messageIdB repeat the text of this name, and ARG.KEY.messageId has
			 * the same text too.
			 */
			public static final String messageIdA = "message_id";
			
			public static final String name = "name";
			
			public static final String realname = "realname";
			
			public static final String loginName = "login_name";
			
			public static final String isPub = "is_pub";
			
			public static final String savePath = "savepath";
			
			public static final String  length = "length";
			
			public static final String classIdsA = "classids";
			
			public static final String flipId = "flip_id";
			
			public static final String type = "type";
			
			public static final String relateId = "relate_id";
			
			public static final String messageType = "message_type";
			
			public static final String ext = "ext";
			
			public static final String mp4 = "mp4";
			
			public static final String savePathA = "savepath";
			
			public static final String sizeA = "size";
			
			public static final String lengthA = "length";
			
			public static final String detail = "detail";
			
			public static final String classIdsB = "classids";
			
			public static final String picA = "pic";
			
			public static final String roomUuidA = "room_uuid";
			
			public static final String deviceTokenB = "device_token";
			
			public static final String typeIds = "type_ids";
			
			public static final String typeData = "type_data";
			
			public static final String articleId = "article_id";
			
			public static final String firstTypeId = "first_type_id";
			
			public static final String photoIds = "photo_ids";
			
			public static final String messageIdB = "message_id";
			public static final String attachIds = "attach_ids";
			
			public static final String mailId = "mail_id";
			
			public static final String relateIdA = "relate_id";
			
			public static final String firstRelateId = "first_relate_id";
			
			public static final String comeFrom = "come_from";
			
			public static final String realnameA = "realname";
			
			public static final String gradeId = "grade_id";
			
			public static final String className = "class_name";
			
			public static final String startDate = "start_date";
			
			public static final String cityLocation = "city_location";
			
			public static final String contactPhone = "contact_phone";
			
			public static final String activityId = "activity_id";
			
			public static final String registerNum = "register_num";
			
			public static final String remark = "remark";
			
			public static final String uuid = "uuid";
			
			public static final String diseaseIds = "disease_ids";
			
			public static final String disease = "disease";
			
			public static final String easemobId = "easemob_id";
			
			public static final String expiresTime = "expires_time";
			
			public static final String filterMe = "filter_me";
			
			public static final String attachSizeA = "attach_size";
			
			public static final String location = "location";
			
			public static final String sign = "sign";
			
			public static final String motherTelephone = "mother_telephone";
			
			public static final String fatherTelephone = "father_telephone";
			
			public static final String email = "email";
			
			public static final String telephone = "telephone";
			
			/**
			 * studentnum has no underscore, unlike student_id, so it cannot be mixed up with
			 * studentIdA.
			 */
			public static final String studentNum = "studentnum";
			
			public static final String birthdate = "birthdate";
			
			public static final String isGroup = "is_group";
			
			public static final String extension = "extension";
			
			public static final String auditIdA = "audit_id";
			
			public static final String examId = "exam_id";
			
			public static final String beforeExamId = "before_exam_id";
			
			public static final String chartFlag = "chart_flag";
			
			public static final String platformType = "platform_type";
			
			public static final String statusC = "status";
			
			public static final String isShare = "is_share";
			
			public static final String flag = "flag";
			
			public static final String morbidityDate = "morbidity_date";
			
			public static final String seeDate = "see_date";
			
			public static final String confirmedDate = "confirmed_date";
			
			public static final String confirmedHospital = "confirmed_hospital";
			
			public static final String address = "address";
			
			public static final String temperature = "temperature";
			
			public static final String place = "place";
			
			public static final String accessToken = "access_token";
			
			public static final String transferName = "transfer_name";
			
			public static final String transferRelate = "transfer_relate";
			
			public static final String isDefault = "is_default";
			
			public static final String transferId = "transfer_id";
			
			public static final String transferCard = "transfer_card";
			
			public static final String isRemoveAll = "is_remove_all";
			
			public static final String isSync = "is_sync";
			
			public static final String rangeRadius = "range_radius";
			
			public static final String rangeName = "range_name";
			
			public static final String coorA = "coor";
			
			public static final String devQr = "dev_qr";
			
			public static final String shoeCode = "shoe_code";
			
			public static final String code = "code";
			
			/**
			 * page_size is a separate parameter from page and from size; the three texts differ.
			 */
			public static final String pageSize = "page_size";
			
			public static final String uid = "uid";
			
			public static final String isToday = "is_today";
			
			public static final String attachNum = "attach_num";
			
			public static final String weightNum = "weight_num";
			
			public static final String updateTime = "update_time";
			
			public static final String pageA = "page";
			
			public static final String countB = "count";
			
			public static final String studentIdA = "student_id";
			
			public static final String id = "id";
			
			public static final String schoolLevel = "school_level";
			
			public static final String schoolIdA = "school_id";
			
			public static final String schoolName = "school_name";
			
			/**
			 * grantType, clientIdA, clientSecret, username and passwordA match the parameter names
			 * of an OAuth 2.0 password-grant token request, and REQUEST.VALUE.loginPassword holds
			 * the text password, the value that grant type uses.
			 */
			public static final String grantType = "grant_type";
			
			public static final String clientIdA = "client_id";
			
			public static final String clientSecret = "client_secret";
			
			public static final String deviceTokenA = "device_token";
			
			public static final String comeFromA = "come_from";
			
			public static final String username = "username";
			
			public static final String passwordA = "password";
			
			public static final String areaNumber = "area_number";
			
			public static final String titleA = "title";
			
			public static final String detailA = "detail";
			
			public static final String gender = "gender";
			
			public static final String bloodType = "blood_type";
			
			public static final String heightNum = "height_num";
			
			public static final String medicalCondition = "medical_condition";
			
			/**
			 * Last parameter name; before adding one, search this class for equal text, since
			 * equal text means the new name and the old one fill the same parameter.
			 */
			public static final String allergy = "allergy";
		}

		/**
		 * 值
		 */
		public class VALUE {
			/**
			 * Mixes String and int values. typeZero and statusZero are both 0, and typeOne and
			 * statusOne are both 1, so each pair compares equal; loginPassword has the same text
			 * as REQUEST.KEY.passwordA and ARG.KEY.password.
			 */
			public static final String loginPassword                = "password";
			public static final String loginDevice                  = "device";
			public static final String platformAndroid              = "android";
			public static final int typeZero                        = 0;
			/**
			 * pushBaidu and pushGetui are the only push names declared, so another push service
			 * needs its own constant.
			 */
			public static final String pushBaidu                    = "baidu";
			public static final String pushGetui                    = "getui";
			public static final int typeOne                         = 1;
			public static final int statusZero                      = 0;
			public static final int statusOne                       = 1;
		}
	}

	/**
	 * URL
	 */
	public class URL {
		/**
		 * baseUrl ends in a slash and every path below starts without one, so baseUrl +
		 * usersShowMe gives exactly one slash between host and path; a path given a leading slash
		 * would produce a double slash.
		 */
		public static final String baseUrl = "http://www.school-app.example/";
		
		/**
		 * Same text as baseUrl. Like serverTestUrl and serverSchoolUrl it is private, so only code
		 * inside Constant can read it.
		 */
		private static final String serverMainUrl = "http://www.school-app.example/";
		private static final String serverTestUrl = "http://test.school-app.example/";
		
		/**
		 * Paths are relative to a host and, all but wapUseQrcode, end in .honggu; the text is
		 * compared as sent, so a path must match the server's route character for character.
		 */
		public static final String oauthAccessConfig = "oauth/access_config.honggu";
		
		public static final String oauthAccessToken = "oauth/access_token.honggu";
		
		public static final String usersCreateStudentAudit = "users/create_student_audit.honggu";
		
		public static final String teachersCreateClassFlip = "teachers/create_class_flip.honggu";
		
		public static final String teachersDestoryClassFlip = "teachers/destory_class_flip.honggu";
		
		public static final String teachersShowChargeClasses = "teachers/show_charge_classes.honggu";
		
		public static final String teachersDestoryBatchClassFlip = "teachers/destory_batch_class_flip.honggu";
		
		public static final String teachersDestroyBatchClassMessage = "teachers/destroy_batch_class_message.honggu";
		
		public static final String teachersDestroyBatchClassHomework = "teachers/destroy_batch_class_homework.honggu";
		
		public static final String usersRegisterTeacher = "users/register_teacher.honggu";
		
		public static final String badgeUpdateReadMessage = "badge/update_read_message.honggu";
		
		public static final String roomShowRoomUuid = "room/show_room_uuid.honggu";
		
		public static final String roomShowRoomEasemobid = "room/show_room_easemobid.honggu";
		
		/**
		 * Same path as roomShowClassRooms further down. In the same way
		 * footprintsPublicTimelineAlias, footprintsUserTimelineAlias and
		 * classesCheckStudentHomeworkAlias equal their counterparts, so a lookup keyed by path
		 * text can't tell either member of a pair apart.
		 */
		public static final String roomShowClassRoomsAlias = "room/show_class_rooms.honggu";
		
		public static final String usersStudents = "users/students.honggu";

		public static final String usersTeachers = "users/teachers.honggu";
		
		public static final String usersGetFlipuploadToken = "users/get_flipupload_token.honggu";
		
		public static final String classesShowClassMessageList = "classes/show_class_message_list.honggu";
		
		public static final String classesShowClassMessageDetail = "classes/show_class_message_detail.honggu";

		public static final String appShowSchoolMessageList = "app/show_school_message_list.honggu";

		public static final String roomCreateRoom = "room/create_room.honggu";
		
		public static final String roomExitRoom = "room/exit_room.honggu";
		
		public static final String roomDestroyMember = "room/destroy_member.honggu";

		public static final String roomAddMembers = "room/add_members.honggu";
		
		public static final String roomUpdateRoom = "room/update_room.honggu";
		
		public static final String roomRoomMembers = "room/room_members.honggu";
		
		public static final String roomShowClassRooms = "room/show_class_rooms.honggu";

		public static final String roomGetUploadConfig = "room/get_upload_config.honggu";

		public static final String usersShowStudentFootprintType = "users/show_student_footprint_type.honggu";//获取足迹类别

		public static final String classesShowClassHomeworks = "classes/show_class_homeworks.honggu";  // 用户的所有班级作业

		public static final String classesShowClassHomeworkList = "classes/show_class_homework_list.honggu";//班级作业列表

		public static final String classesShowClassMessageUserList = "classes/show_class_message_user_list.honggu";
		
		public static final String classesShowClassActivityUserList = "classes/show_class_activity_user_list.honggu";

		public static final String classesShowClassHomeworkDetails = "classes/show_class_homeworkdetails.honggu";
		
		public static final String classesShowClassAllstars = "classes/show_class_allstars.honggu";
		
		public static final String footprintsPublicTimeline = "footprints/public_timeline.honggu";//公共足迹

		public static final String footprintsUserTimeline = "footprints/user_timeline.honggu";//用户足迹

		public static final String usersClasses = "users/classes.honggu";

		public static final String usersUserLoginout = "users/user_loginout.honggu";

		//用户设置
		public static final String usersUpdateUser = "users/update_user.honggu";  //更改用户资料

		/**
		 * schoolShowCities and appShowCitys are different paths under school/ and app/, not
		 * aliases, even though they share one note.
		 */
		public static final String schoolShowCities = "school/show_cities.honggu";  //获取地址列表

		public static final String appShowCitys = "app/show_citys.honggu";  //获取地址列表

		// 评论
		public static final String commentsShowFootprintComments = "comments/show_footprint_comments.honggu";//足迹评论列表

		public static final String commentsShowArticleComments = "comments/show_article_comments.honggu";//文章评论列表

		public static final String commentsCreateFootprintComment = "comments/create_footprint_comment.honggu";//创建足迹评论

		public static final String commentsDestroyFootprintComment = "comments/destroy_footprint_comment.honggu";//删除足迹评论

		public static final String commentsCreateArticleComment = "comments/create_article_comment.honggu";//创建文章评论

		public static final String commentsDestroyArticleComment= "comments/destroy_article_comment.honggu";//删除文章评论

		// 收藏
		public static final String favoritesShowFavorites = "favorites/show_favorites.honggu";//获取我的收藏列表

		public static final String favoritesCreateFootprintFavorite = "favorites/create_footprint_favorite.honggu";//创建足迹收藏

		public static final String favoritesCreateArticleFavorite = "favorites/create_article_favorite.honggu";//创建文章收藏

		public static final String favoritesCreateClassArticleFavorite = "favorites/create_class_article_favorite.honggu"; //创建班级文章收藏

		public static final String favoritesDestroyFavorites = "favorites/destroy_favorites.honggu";//删除收藏

		// 赞
		public static final String praisesCreateFootprintPraise = "praises/create_footprint_praise.honggu";//足迹点赞

		public static final String usersChangeStudentAudit = "users/change_student_audit.honggu";

		public static final String usersGetHomeworkUptoken = "users/get_homework_uptoken.honggu";//获取作业的上传uptoken

		public static final String usersGetFootprintUptoken = "users/get_footprint_uptoken.honggu";

		public static final String usersGetStudentFootprintUptoken = "users/get_student_footprint_uptoken.honggu";

		public static final String usersGetClassmessageUptoken = "users/get_classmessage_uptoken.honggu";//获取通知uptoken

		public static final String examShowMyExamStatistics = "exam/show_my_exam_statistics.honggu";

		public static final String examShowMyExamHistory = "exam/show_my_exam_history.honggu";

		public static final String examShowClassExamStatistics = "exam/show_class_exam_statistics.honggu";

		public static final String examShowClassExamDetail = "exam/show_class_exam_detail.honggu";

		public static final String examShowClassExamList = "exam/show_class_exam_list.honggu";//获取班级考试列表

		public static final String examShowClassExamPhase = "exam/show_class_exam_phase.honggu";//带考试阶段

		public static final String examShowClassExamAvg = "exam/show_class_exam_avg.honggu";//获取班级平均分

		public static final String usersChangeUserInfo = "users/change_user_info.honggu";

		/**
		 * appShowAppHome (app/show_app_home) and appHome further down (app/show_home) are separate
		 * paths.
		 */
		public static final String appShowAppHome = "app/show_app_home.honggu";

		public static final String studentsShowClassLeaves = "students/show_class_leaves.honggu";

		/**
		 * The proxy leave path differs from studentsCreateStudentLeave further down, so the two
		 * calls reach different routes.
		 */
		public static final String studentsCreateProxyStudentLeave = "students/create_proxy_student_leave.honggu"; // 请假接口(代理)

		public static final String usersMeTimeline = "users/me_timeline.honggu";

		public static final String appShowSchoolStudentMailList = "app/show_school_student_mail_list.honggu";

		public static final String teachersUpdateClassMessage= "teachers/update_class_message.honggu"; //编辑班级通知
		
		public static final String teachersUpdateClassActivity= "teachers/update_class_activity.honggu"; //编辑班级活动

		public static final String appCreateSchoolStudentMail = "app/create_school_student_mail.honggu";
		
		public static final String usersCreateSchoolClass = "users/create_school_class.honggu";

		public static final String usersCreateAppeal = "users/create_appeal.honggu";

		public static final String classesCheckStudentHomework = "classes/check_student_homework.honggu";//批改作业
		public static final String classesCheckStudentHomeworkAlias = "classes/check_student_homework.honggu"; //批改作业
		
		public static final String classesCheckClassHomework = "classes/check_class_homework.honggu";
		
		public static final String usersCreateTeacherPhrase = "users/create_teacher_phrase.honggu";
		
		public static final String usersShowTeacherPhrases = "users/show_teacher_phrases.honggu";
		
		public static final String usersShowSchoolClassAudit = "users/show_school_class_audit.honggu";
		
		public static final String usersShowSchoolStudentAuditCheck = "users/show_school_student_audit_check.honggu";
		
		public static final String usersShowSchoolTeacherAuditCheck = "users/show_school_teacher_audit_check.honggu";
		
		public static final String usersShowSchoolTeacherAuditLog = "users/show_school_teacher_audit_log.honggu";

		public static final String usersDestroyPhrase = "users/destroy_phrase.honggu";
		
		public static final String studentsShowStudentLeaveType = "students/show_student_leave_type.honggu";
		
		public static final String usersShowMe = "users/show_me.honggu";
		
		public static final String usersShow = "users/show.honggu"; //获取登录用户信息
		
		public static final String usersShowUser = "users/show_user.honggu";
		
		public static final String praisesCreateFlipPraise = "praises/create_flip_praise.honggu";
		
		public static final String favoritesCreateFlipFavorite = "favorites/create_flip_favorite.honggu";
		
		public static final String teachersShowClassFlip = "teachers/show_class_flip.honggu";
		
		public static final String appSchoolTodayMessages = "app/show_school_today_messages.honggu";
		
		/**
		 * Equal in text to footprintsPublicTimeline; footprintsHomeTimeline between the two
		 * aliases is a separate path.
		 */
		public static final String footprintsPublicTimelineAlias = "footprints/public_timeline.honggu";//公共足迹
		public static final String footprintsHomeTimeline = "footprints/home_timeline.honggu";
		public static final String footprintsUserTimelineAlias = "footprints/user_timeline.honggu";//用户足迹

		public static final String footprintsDeleteMessage = "footprints/delete_message.honggu";
		public static final String footprintsCreateFootprint = "footprints/create_footprint.honggu"; //发布足迹
		public static final String footprintsDestroyFootprint = "footprints/destroy_footprint.honggu"; //删除足迹
		public static final String footprintsUploadAttach = "footprints/upload_attach.honggu"; //足迹上传图片
		
		public static final String usersUpdateBackground = "users/update_background.honggu";
		
		public static final String classesRemoveStudent = "classes/remove_student.honggu";
		
		public static final String usersCreateUserPlatform = "users/create_user_platform.honggu";
		
		public static final String praisesDestroyFlipPraise = "praises/destroy_flip_praise.honggu";
		
		public static final String praisesDestroyFootprintPraise = "praises/destroy_footprint_praise.honggu";
		
		public static final String appHome = "app/show_home.honggu";
		
		public static final String appUserSignin = "app/user_signin.honggu";
		
		public static final String yunduoShowStudentLocus = "yunduo/show_student_locus.honggu";
		
		public static final String yunduoDeleteStudentRange = "yunduo/delete_student_range.honggu";
		
		public static final String yunduoCreateStudentPraise = "yunduo/create_student_praise.honggu";
		
		public static final String classesShowSchoolStudentTransferLog = "classes/show_school_student_transfer_log.honggu";
		
		public static final String classesAddSchoolStudentTransferCard = "classes/add_school_student_transfer_card.honggu";
		
		public static final String classesShowSchoolStudentTransferCard = "classes/show_school_student_transfer_card.honggu";
		
		public static final String classesDeleteSchoolStudentTransferCard = "classes/delete_school_student_transfer_card.honggu";
		
		/**
		 * The only path without the .honggu ending, so it has to be used exactly as written.
		 */
		public static final String wapUseQrcode = "wap/use_qrcode";
		
		public static final String classesCreateClassActivityRegister = "classes/create_class_activity_register.honggu";
		
		public static final String usersCreateMinisun = "users/create_minisun.honggu";
		
		public static final String usersUpdateStudentHealthcard = "users/update_student_healthcard.honggu";
		
		public static final String usersShowStudentHealthrecord = "users/show_student_healthrecord.honggu";
		
		public static final String usersInsertStudentHealthlog = "users/insert_student_healthlog.honggu";
		
		public static final String usersShowStudentInfo = "users/show_student_info.honggu";
		
		/**
		 * users/public_timeline is a different path from footprints/public_timeline; only the last
		 * segment matches.
		 */
		public static final String usersPublicTimeline = "users/public_timeline.honggu";
		
		public static final String usersCreateStudentFootprint = "users/create_student_footprint.honggu";
		
		public static final String usersUpdateStudentFootprint = "users/update_student_footprint.honggu";
		
		public static final String usersUploadAttach = "users/upload_attach.honggu";
		
		public static final String usersDestroyStudentFootprint = "users/destroy_student_footprint.honggu";
		
		public static final String appSchoolCitys = "app/show_school_citys.honggu";
		
		public static final String appCitySchoolsByPage = "app/show_city_schools_bypage.honggu";
		
		public static final String appCitySchoolsByName = "app/show_city_schools_byname.honggu";
		
		public static final String appSchoolGrade = "app/show_school_grade.honggu";
		
		public static final String appSchoolClasses = "app/show_school_classes.honggu";

		public static final String appSchoolMessageDetail = "app/show_school_message_detail.honggu";

		//---------------------------学校端相关的接口链接------------------------------------------
		private static final String serverSchoolUrl = "http://school.campus-admin.example/";
		
		/**
		 * Paths from here on follow the private school host constant, but they are plain relative
		 * paths like the rest; the host is not part of the text, so where a request goes depends
		 * only on the base the path is joined to.
		 */
		public static final String usersCreateSchoolTeacherAudit = "users/create_school_teacher_audit.honggu";

		public static final String usersUpdateSchoolStudentAudit = "users/update_school_student_audit.honggu";

		public static final String usersUpdateSchoolTeacherAudit = "users/update_school_teacher_audit.honggu";

		public static final String usersGetStudentMailToken = "users/get_student_mail_token.honggu";//上传凭证

		public static final String appShowSchoolStudentMailDetail = "app/show_school_student_mail_detail.honggu";

		//跟踪答复
		public static final String appCreateSchoolStudentMailReply = "app/create_school_student_mail_reply.honggu";

		public static final String appDeleteSchoolStudentMail = "app/delete_school_student_mail.honggu";

		//查看学生待审核信息
		public static final String usersShowAuditStudentInfo = "users/show_audit_student_info.honggu";

		public static final String classesShowSchoolTeacherTransferList = "classes/show_school_teacher_transfer_list.honggu";

		public static final String classesShowSchoolStudentTransferList = "classes/show_school_student_transfer_list.honggu";

		public static final String classesShowSchoolStudentTransfer = "classes/show_school_student_transfer.honggu";

		public static final String classesAddSchoolStudentTransfer = "classes/add_school_student_transfer.honggu";

		public static final String classesUpdateSchoolStudentTransfer = "classes/update_school_student_transfer.honggu";

		public static final String classesDeleteSchoolStudentTransfer = "classes/delete_school_student_transfer.honggu";
		
        /**
         * classesAddSchoolStudentTransferToday and classesUpdateSchoolStudentTransferDefault
         * extend the transfer paths above, each under classes/ with its own suffix.
         */
        public static final String classesAddSchoolStudentTransferToday = "classes/add_school_student_transfer_today.honggu";
        
        public static final String classesUpdateSchoolStudentTransferDefault = "classes/update_school_student_transfer_default.honggu";

		public static final String yunduoShowStudentRange = "yunduo/show_student_range.honggu";
		
		public static final String yunduoShowStudentShoeList = "yunduo/show_student_shoe_list.honggu";
		
		public static final String yunduoShowStudentSummary = "yunduo/show_student_summary.honggu";
		
		public static final String yunduoShowClassSummary = "yunduo/show_class_summary.honggu";
		
		public static final String yunduoAddStudentRange = "yunduo/add_student_range.honggu";
		
		public static final String yunduoStudentShoeBind = "yunduo/student_shoe_bind.honggu";
		
		public static final String yunduoStudentShoeUnbind = "yunduo/student_shoe_unbind.honggu";
		
		public static final String yunduoShowStudentMessage = "yunduo/show_student_message.honggu";
		
		public static final String appVisitorHome = "app/show_visitor_home.honggu";
		
		public static final String appVideo = "app/show_video.honggu";
		
		public static final String appCreateIdea = "app/create_idea.honggu";
		
		public static final String schoolShowCookbook = "school/show_cookbook.honggu";
		/**
		 * The leave paths here share the students/ folder with studentsShowClassLeaves,
		 * studentsCreateProxyStudentLeave and studentsShowStudentLeaveType above, and none of the
		 * six repeats another's text.
		 */
		public static final String classesShowClassCurriculum = "classes/show_class_curriculum.honggu";
		public static final String studentsCreateStudentLeave = "students/create_student_leave.honggu";
		public static final String studentsUpdateLeave = "students/update_leave.honggu";
		public static final String studentsShowMyLeaves = "students/show_my_leaves.honggu";
		public static final String studentsShowLeaveStatistics = "students/show_leave_statistics.honggu";
		
		/**
		 * usersUpdatePassword and usersResetPassword are separate paths; the request names
		 * oldPassword, newPassword and verifyNewPassword have the same text as the fields a
		 * password change would send.
		 */
		public static final String usersUpdatePassword = "users/update_password.honggu";
		public static final String usersResetPassword = "users/reset_password.honggu";
		public static final String usersSendSmsVerifyCode = "users/send_sms_verify_code.honggu";
		public static final String usersSigninSmsVerifyCode = "users/signin_sms_verify_code.honggu";
		public static final String usersCreatePictureVerifyCode = "users/create_picture_verify_code.honggu";
		/**
		 * usersIsLoginName and usersIsSmsVerifyCode differ from usersSendSmsVerifyCode and
		 * usersSigninSmsVerifyCode in their last segment only.
		 */
		public static final String usersIsLoginName = "users/is_login_name.honggu";
		public static final String usersIsSmsVerifyCode = "users/is_sms_verify_code.honggu";
		
		/**
		 * Teacher paths below all sit under teachers/ except classesCreateStudent, which uses
		 * classes/.
		 */
		public static final String teachersShowTeacherCurriculum = "teachers/show_teacher_curriculum.honggu";
		public static final String teachersShowTeacherClasses = "teachers/show_teacher_classes.honggu";
		public static final String teachersShowTeacherHomeworkList = "teachers/show_teacher_homework_list.honggu";
		public static final String teachersShowClassHomeworkDetail = "teachers/show_class_homework_detail.honggu";
		public static final String teachersShowClassTeacherMessageList = "teachers/show_class_teacher_message_list.honggu";
		public static final String teachersCreateClassHomework = "teachers/create_class_homework.honggu";
		public static final String teachersUploadHomeworkAttach = "teachers/upload_homework_attach.honggu";
		public static final String teachersDestroyClassHomework = "teachers/destroy_class_homework.honggu";
		public static final String teachersCreateClassMessage = "teachers/create_class_message.honggu";
		public static final String teachersSendClassUserMessage = "teachers/send_class_user_message.honggu";
		public static final String teachersCreateClassActivity = "teachers/create_class_activity.honggu";
		public static final String teachersDestroyClassMessage = "teachers/destroy_class_message.honggu";
		public static final String teachersShowTeacherFlips = "teachers/show_teacher_flips.honggu"; 
		public static final String teachersShowClassFlips = "teachers/show_class_flips.honggu";
		/**
		 * Last path in the class, and it has no equal text elsewhere in URL.
		 */
		public static final String classesCreateStudent = "classes/create_student.honggu";
	}
}
